package com.baidu.game.publish.base;

import com.baidu.game.stub.PassportServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the passport stand-in for a test class and points the SDK at it.
 */
public class PassportServerRule extends ExternalResource {
    public final PassportServer server = new PassportServer();

    @Override
    protected void before() throws Throwable {
        System.setProperty(Constant.PROPERTY_PASSPORT_URL, server.start());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(Constant.PROPERTY_PASSPORT_URL);
    }
}
