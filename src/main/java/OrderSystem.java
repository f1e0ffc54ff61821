/*
 * Runs a small messaging demo in which a supplier thread and a customer thread exchange text
 * messages through a topic and a queue. Both threads are started from the OrderSystem constructor
 * and look up the same connection factory and named destinations. The supplier publishes sale
 * items to the topic in a loop and prints each order it takes from the queue. The customer's
 * listener records the latest sale item, and its console loop sends that item to the queue when
 * the user types 'b'.
 */
import com.LJMS.JMSLight;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

//Simple example to show JMS publish/subscribe and queue messaging.  
//The supplier publishes sale items on a topic and listens for orders
//on a queue.  The customer listens for sale notifications and orders
//the most recent sale item on request.

public class OrderSystem {

  /**
   * The supplier, the customer and createDestinations all use these names, so they must match for
   * the two threads to meet.
   */
  public static final String SALES_TOPIC_NAME="SaleItemTopic";
  public static final String ORDER_QUEUE_NAME="OrderQueue";

  static class Supplier extends Thread implements MessageListener {
    
    private JMSLight ljms = JMSLight.getInstance();
    private String[] saleItems;
    private Destination orderQueue, salesTopic;
    private ConnectionFactory connFact;
    private final OrderSystem orderSystem;

    public Supplier(OrderSystem os) {
      orderSystem = os;
      saleItems = new String[10];
      saleItems[0] = "1 dozen pencils - $1.00";
      saleItems[1] = "1 pad of paper - $1.99";
      saleItems[2] = "1 spiral notebook - $2.99";
      saleItems[3] = "25 file folders - $5.99";
      saleItems[4] = "100 paper clips - 2.99";
      saleItems[5] = "Dry erase marker set - $9.99";
      saleItems[6] = "Copier paper - $2.77";
      saleItems[7] = "1 dozen pens - $3.00";
      saleItems[8] = "Dry erase board - $19.99";
      saleItems[9] = "Staples - $2.99";

      orderQueue = null;
      salesTopic = null;
      connFact = null;
      // The thread starts here and its run method looks up the destinations by name, so they must
      // already exist when a Supplier is built.
      start();
    }

    public void run() {
      try {
        connFact = (ConnectionFactory)ljms.lookup("ConnectionFactory");
        salesTopic = (Destination)ljms.lookup(OrderSystem.SALES_TOPIC_NAME);
        orderQueue = (Destination)ljms.lookup(OrderSystem.ORDER_QUEUE_NAME);

        Connection conn = connFact.createConnection();
        Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

        MessageProducer producer = session.createProducer(salesTopic);
        MessageConsumer consumer = session.createConsumer(orderQueue);

        // The listener is set before conn.start() because JMS delivers no messages on a connection
        // until it is started.
        consumer.setMessageListener(this);

        conn.start();

        TextMessage message;
        int idx = 0;
        // Publish the sale items in turn, one every ten seconds
        while (true) {
          message = session.createTextMessage();
          message.setText(saleItems[idx++]);
          producer.send(message);

          // Wraps the index so the items repeat in order: after saleItems[9] is sent, idx becomes
          // 10 and is reset to 0.
          if (idx >= saleItems.length) {
            idx = 0;
          }

          Thread.sleep(10000);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Runs on the session's delivery thread, not on this Thread. Non-text messages are skipped,
     * and the one-second sleep delays handling of the next order.
     */
    public void onMessage(Message message) {
      try {
        if (!(message instanceof TextMessage)) {
          return;
        }
        String orderText = ((TextMessage)message).getText();
        System.out.println("**** Supplier received order for " + orderText +" ****");
        Thread.sleep(1000);

      } catch (Exception e) {}
    }

  }

  static class Customer extends Thread implements MessageListener {

    private JMSLight ljms = JMSLight.getInstance();
    private Destination orderQueue, salesTopic;
    private ConnectionFactory connFact;
    /**
     * Volatile because onMessage writes it on the delivery thread while run reads it on the
     * customer thread.
     */
    private volatile String lastSaleItem;
    private final OrderSystem orderSystem;

    public Customer(OrderSystem os) {
      orderSystem = os;
      orderQueue = null;
      salesTopic = null;
      connFact = null;
      lastSaleItem = null;
      start();
    }

    public void run() {
      try {
        connFact = (ConnectionFactory)ljms.lookup("ConnectionFactory");
        salesTopic = (Destination)ljms.lookup(OrderSystem.SALES_TOPIC_NAME);
        orderQueue = (Destination)ljms.lookup(OrderSystem.ORDER_QUEUE_NAME);

        Connection conn = connFact.createConnection();
        Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

        MessageProducer producer = session.createProducer(orderQueue);
        MessageConsumer consumer = session.createConsumer(salesTopic);

        consumer.setMessageListener(this);

        conn.start();

        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        String input;

        System.out.println("Enter 'b' to buy the sale item, or 'q' to quit:");

        TextMessage message;

        do {
          System.out.println("Type 'b' or 'q':");

          input = br.readLine();
          // readLine returns null at end of input, which ends the loop just as 'q' does.
          if (input == null) break;

          if (input.equalsIgnoreCase("b")) {
            // In a do-while, continue jumps to the 'q' test, so the loop goes on and nothing is
            // sent until a sale notification has arrived.
            if (lastSaleItem==null) continue;
            message = session.createTextMessage();
            message.setText(lastSaleItem);
            producer.send(message);
          }
        }
        while(!input.equalsIgnoreCase("q"));

        // Resources are closed in reverse order of creation, ending with the connection.
        consumer.close();
        producer.close();
        session.close();
        conn.close();

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public void onMessage(Message message) {
      try {
        if (!(message instanceof TextMessage)) {
          return;
        }

        TextMessage txtMsg = (TextMessage)message;
        lastSaleItem = txtMsg.getText();
        System.out.println("Customer received sale notification: " + lastSaleItem);
      } catch (Exception e) {} 
    }

  }

  //////////////////// Beginning of OrderSystem code

  private JMSLight ljms;
  private Destination orderQueue, salesTopic;

  public OrderSystem() throws Exception {
    ljms = JMSLight.getInstance();
    orderQueue = null;
    salesTopic = null;

    // Must run before either thread is constructed, because both threads look up these
    // destinations as soon as they start.
    createDestinations();

    Customer cus = new Customer(this);  

    new Supplier(this);

    // Blocks until the customer's input loop ends.
    cus.join();

    // Needed because the supplier's publish loop never returns, so its thread would keep the JVM
    // running.
    System.exit(0);
  }
  
  public void createDestinations() throws Exception {
    salesTopic = (Destination)ljms.createTopic(OrderSystem.SALES_TOPIC_NAME);
    orderQueue = (Destination)ljms.createQueue(OrderSystem.ORDER_QUEUE_NAME);
  }  

  public static void main(String[] args) {
    try {
      new OrderSystem();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
