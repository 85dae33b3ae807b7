/*
 * Holds one ad source's rotation entry. Every field, the state and the count included, is kept as
 * text, so readers compare or parse the values themselves.
 */
package uni.ad.config.bean;

/**
 * 插屏广告源轮换配置：adSourceName 为广告源（"topon" 或 "内部填充"），configState 为 "1" 时启用，
 * dispalyCount 为轮到下一个广告源前的展示次数。Gson 按字段名存取。
 */
public class InterstitialSourceItem {
    private String adSourceName;
    private String configState;
    /**
     * The misspelled name stays, because Gson matches the JSON key by field name; renaming the
     * field would leave it null after parsing.
     */
    private String dispalyCount;

    public String getAdSourceName() {
        return adSourceName;
    }

    public void setAdSourceName(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public String getConfigState() {
        return configState;
    }

    public void setConfigState(String configState) {
        this.configState = configState;
    }

    public String getDispalyCount() {
        return dispalyCount;
    }

    public void setDispalyCount(String dispalyCount) {
        this.dispalyCount = dispalyCount;
    }
}
