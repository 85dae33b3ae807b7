package com.baidu.game.publish.base.net.model;

/**
 * A pair of values; requests use it for a message and a value.
 */
public class Result<F, S> {
    public F first;
    public S second;

    public Result() {
    }

    public Result(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
