/*
 * Runs OrderSystem as a separate java process for each test and checks its console behaviour
 * through its standard streams. Start launches the process and a background thread that copies
 * every output line into a queue. Tests send commands with type and wait for expected lines with
 * await, which discards non-matching lines. Stop kills the process after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Runs OrderSystem as the user does: its own java process, typed into and read from.
public class OrderSystemTest {

  private static final String NOTIFICATION = "Customer received sale notification: ";
  private static final List<String> SALE_ITEMS = List.of("1 dozen pencils - $1.00",
      "1 pad of paper - $1.99", "1 spiral notebook - $2.99", "25 file folders - $5.99",
      "100 paper clips - 2.99", "Dry erase marker set - $9.99", "Copier paper - $2.77",
      "1 dozen pens - $3.00", "Dry erase board - $19.99", "Staples - $2.99");

  private Process process;
  private Writer input;
  private Thread reader;
  private final BlockingQueue<String> output = new LinkedBlockingQueue<>();

  @Before
  public void start() throws Exception {
    // Uses the same Java runtime that runs the tests, and the same classpath below, so the child
    // sees identical classes.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Merging stderr into stdout lets exception traces reach the output queue, which the
    // end-of-input test scans.
    process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "OrderSystem")
        .redirectErrorStream(true).start();
    input = new OutputStreamWriter(process.getOutputStream());
    reader = new Thread(() -> {
      try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        for (String line; (line = br.readLine()) != null; ) {
          output.add(line);
        }
      } catch (Exception e) {
      }
    });
    // A daemon thread cannot keep the test JVM alive while blocked on readLine.
    reader.setDaemon(true);
    reader.start();
  }

  @After
  public void stop() {
    process.destroyForcibly();
  }

  private void type(String line) throws Exception {
    input.write(line + "\n");
    // Without flushing, the command could stay buffered and never reach the child.
    input.flush();
  }

  /** The first line of output that starts with the prefix, without the prefix; fails after 25 s. */
  private String await(String prefix) throws Exception {
    long end = System.currentTimeMillis() + 25000;
    // The remaining time is recomputed from one deadline, so non-matching lines cannot stretch the
    // total wait past 25 s; poll returns null once it expires.
    for (String line; (line = output.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
      if (line.startsWith(prefix)) {
        return line.substring(prefix.length());
      }
    }
    throw new AssertionError("no line starting with '" + prefix + "' within 25 s");
  }

  @Test
  public void customerIsNotifiedOfSaleItems() throws Exception {
    String item = await(NOTIFICATION);
    assertTrue(item, SALE_ITEMS.contains(item));
  }

  @Test
  public void buyOrdersTheMostRecentSaleItem() throws Exception {
    String item = await(NOTIFICATION);
    type("b");
    // With item "Staples - $2.99", the awaited prefix is the whole line "**** Supplier received
    // order for Staples - $2.99 ****", so an exact match leaves "".
    assertEquals("", await("**** Supplier received order for " + item + " ****"));
  }

  @Test
  public void quitEndsTheProgram() throws Exception {
    type("q");
    assertTrue(process.waitFor(20, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue());
  }

  @Test
  public void endOfInputEndsTheProgramWithoutError() throws Exception {
    // Closing stdin gives the child end-of-input instead of a command.
    input.close();
    assertTrue(process.waitFor(20, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue());
    // Waits for the reader to drain the remaining output before it is scanned.
    reader.join(5000);
    assertTrue(output.toString(), output.stream().noneMatch(line -> line.contains("Exception")));
  }
}
