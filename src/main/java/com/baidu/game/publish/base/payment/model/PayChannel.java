package com.baidu.game.publish.base.payment.model;

import java.util.List;

/**
 * What queryPayment answers: the channels the account may pay with, and its balance.
 */
public class PayChannel {
    private String key;
    private long balance;
    private List<Channel> channels;

    public static class Channel {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public long getBalance() {
        return balance;
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
