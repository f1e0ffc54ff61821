// Stands in for the JMSLight library, which no registry serves: a registry of names over a
// broker that runs inside this process (ActiveMQ, vm://localhost, nothing written to disk).
package com.LJMS;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;

public class JMSLight {

  private static final JMSLight INSTANCE = new JMSLight();

  private final Map<String, Object> names = new ConcurrentHashMap<>();

  private JMSLight() {
    names.put("ConnectionFactory",
        new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false"));
  }

  public static JMSLight getInstance() {
    return INSTANCE;
  }

  public Object createTopic(String name) {
    ActiveMQTopic topic = new ActiveMQTopic(name);
    names.put(name, topic);
    return topic;
  }

  public Object createQueue(String name) {
    ActiveMQQueue queue = new ActiveMQQueue(name);
    names.put(name, queue);
    return queue;
  }

  public Object lookup(String name) {
    return names.get(name);
  }
}
