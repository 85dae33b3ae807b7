package uni.ad.config.bean;

/**
 * 激励视频广告源轮换配置，字段与插屏广告源相同。
 */
public class RewardVideoSourceItem extends InterstitialSourceItem {
}
