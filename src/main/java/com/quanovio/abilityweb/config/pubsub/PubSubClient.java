/*
 * Contract for sending a message to a named channel and for subscribing to one.
 */
package com.quanovio.abilityweb.config.pubsub;

public interface PubSubClient {

    public void publish(String channel, String message);

    public void subscribe(String channel);

}
