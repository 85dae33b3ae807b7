/*
 * Plain bean for an ad frequency-control strategy. It holds a status, a protection time for new
 * users, a minimum interval between triggers, and per-day and per-hour trigger caps. Each value is
 * kept as the string it arrived as, with one getter and one setter per field.
 */
package uni.ad.config.bean;

/**
 * 广告频控策略，数值均以字符串下发（秒或次数）。
 */
public class StrategyItem {
    /**
     * Nothing here parses or validates these strings. A missing value stays null, so code that
     * turns them into numbers must handle null and non-numeric text itself.
     */
    private String status;
    private String newUserProtectTimeSeconds;
    private String triggerIntervalSeconds;
    private String triggerMaxCountByDay;
    private String triggerMaxCountByHour;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNewUserProtectTimeSeconds() {
        return newUserProtectTimeSeconds;
    }

    public void setNewUserProtectTimeSeconds(String newUserProtectTimeSeconds) {
        this.newUserProtectTimeSeconds = newUserProtectTimeSeconds;
    }

    public String getTriggerIntervalSeconds() {
        return triggerIntervalSeconds;
    }

    public void setTriggerIntervalSeconds(String triggerIntervalSeconds) {
        this.triggerIntervalSeconds = triggerIntervalSeconds;
    }

    public String getTriggerMaxCountByDay() {
        return triggerMaxCountByDay;
    }

    public void setTriggerMaxCountByDay(String triggerMaxCountByDay) {
        this.triggerMaxCountByDay = triggerMaxCountByDay;
    }

    public String getTriggerMaxCountByHour() {
        return triggerMaxCountByHour;
    }

    public void setTriggerMaxCountByHour(String triggerMaxCountByHour) {
        this.triggerMaxCountByHour = triggerMaxCountByHour;
    }
}
