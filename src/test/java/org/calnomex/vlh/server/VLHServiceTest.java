/*
 * Starts the VLH service from the shipped properties and schema, overriding ports, database URL
 * and file root, and talks to it over sockets through an AbstractAgent client. A database port
 * stores, searches, counts and removes keyed values per partition. A file port stores each value
 * as a file under the root and refuses unsupported operations and paths leading out of the root.
 * With queuing and the write cache on, reads must see writes held back by a table lock. After each
 * test, every port still running is stopped and probed until it refuses connections; a last test
 * runs start and stop as separate JVM processes.
 */
package org.calnomex.vlh.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.calnomex.util.SysEnv;
import org.calnomex.vft.AbstractAgent;
import org.calnomex.vft.Connection;
import org.calnomex.vft.ConnectionEventListener;
import org.calnomex.vft.ObjectListener;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The VLH service with the shipped configuration and schema, on free
    ports of 127.0.0.1 and an in-memory HSQLDB. */
public class VLHServiceTest {
    /**
     * An in-memory database, shared by the test code and the service within this JVM.
     */
    static final String URL = "jdbc:hsqldb:mem:vlhtest";
    /**
     * Chosen once per class and reused by every test that starts the service.
     */
    static int dbPort, filePort;
    static File root;
    Client client;

    /** The pluggable listener the configuration names. */
    public static class Listener implements ConnectionEventListener, ObjectListener {
        /**
         * Static, so the test can read what the instances the service created by class name
         * recorded.
         */
        static int opened;
        static Object lastObject;
        public void connectionOpened(Connection c) { opened++; }
        public void connectionClosed(Connection c) { }
        public void objectReceived(Object o, Connection c) { lastObject = o; }
        public void connectionClosing(Connection c) { }
    }

    static class Client implements ObjectListener {
        /**
         * Replies arrive on the agent's side and wait here until the test thread takes them.
         */
        LinkedBlockingQueue replies = new LinkedBlockingQueue();
        AbstractAgent agent = new AbstractAgent();
        Client(int port) throws Exception { agent.init(this, "127.0.0.1", port); }
        public void objectReceived(Object o, Connection c) { replies.add(o); }
        public void connectionClosing(Connection c) { }
        void send(Object o) throws Exception { agent.sendObject(o); }
        /**
         * Waits up to five seconds; null means no reply came in time.
         */
        Object reply() throws Exception { return replies.poll(5, TimeUnit.SECONDS); }
        Object call(Object o) throws Exception { send(o); return reply(); }
    }

    @BeforeClass
    public static void createSchema() throws Exception {
        // Both ports are picked before any service starts.
        dbPort = freePort();
        filePort = freePort();
        root = Files.createTempDirectory("vlh").toFile();
        String sql = new String(Files.readAllBytes(new File("conf/vlh-schema.sql").toPath()));
        java.sql.Connection c = DriverManager.getConnection(URL, "SA", "");
        // Line comments are cut and every semicolon removed, then the whole script runs in one
        // execute call.
        c.createStatement().execute(sql.replaceAll("--.*", "").replace(";", ""));
        c.close();
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; it is closed again at once so the service can
        // bind it.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static Properties config(boolean queuing) throws Exception {
        // Only these keys are overridden. One flag turns both the queue and the write cache on or
        // off, and Listener is named for both pluggable keys, so one class hears connections and
        // messages.
        Properties p = SysEnv.loadPropertiesFromFile("conf/vlh.properties");
        p.setProperty("VLH.Server.Service.DataBase.Ports", dbPort + "");
        p.setProperty("VLH.Server.Service.DataBase." + dbPort + ".URL", URL);
        p.setProperty("VLH.Server.Service.DataBase." + dbPort + ".Schema", "SA");
        p.setProperty("VLH.Server.FileStorage.Port", filePort + "");
        p.setProperty("VLH.Server.FileStorage.RootDirectory", root.getPath());
        p.setProperty("VLH.Server.Queuing.Enabled", queuing + "");
        p.setProperty("VLH.Server.WriteCache.Enabled", queuing + "");
        p.setProperty("VLH.Pluggable.ConnectionEventListener", Listener.class.getName());
        p.setProperty("VLH.Pluggable.MethodListener", Listener.class.getName());
        return p;
    }

    static void start(boolean queuing) throws Exception {
        new ServerControl().start(config(queuing));
    }

    /** Stops the ports still open and waits until they are closed. */
    @After
    public void stop() throws Exception {
        // execServer is null before any start; each entry serves one port.
        for (int i = 0; ServerControl.execServer != null && i < ServerControl.execServer.length; i++) {
            int port = ServerControl.execServer[i].getPort();
            if (!ServerControl.execServer[i].isShutdown()) {
                // A running port is asked to stop and must answer with the fixed shutdown message.
                assertShutdownReply(port, new Client(port).call(new StopVLHService()));
            }
            // Each successful connect means the port is still open, so the loop waits 100 ms and
            // tries again; the first failed connect ends it.
            while (true) {
                try {
                    new Socket("127.0.0.1", port).close();
                    Thread.sleep(100);
                } catch (Exception closed) {
                    break;
                }
            }
        }
    }

    static void assertShutdownReply(int port, Object reply) {
        assertEquals("VLH Service on port " + port + " shutdown without error.", reply);
    }

    /**
     * The message carries partition, key and value in that order.
     */
    static PutValue put(String partition, String key, Object value) {
        PutValue m = new PutValue();
        m.setValues(partition, key, value);
        return m;
    }

    static RemoveValue remove(String partition, String key) {
        RemoveValue m = new RemoveValue();
        m.setValues(partition, key);
        return m;
    }

    static RemoveAll removeAll(String partition) {
        RemoveAll m = new RemoveAll();
        m.setValues(partition);
        return m;
    }

    boolean searchKey(String partition, String key) throws Exception {
        SearchKey m = new SearchKey();
        m.setValues(partition, key);
        // The reply is a SearchKey whose returnValue must be null; containsKey holds the answer.
        SearchKey reply = (SearchKey)client.call(m);
        assertNull(reply.returnValue);
        return reply.containsKey();
    }

    Object searchValue(String partition, Object value) throws Exception {
        SearchValue m = new SearchValue();
        m.setValues(partition, value);
        Object reply = client.call(m);
        // A SearchValue reply becomes a Boolean, and any other reply is returned as it is so
        // callers can check its error text.
        return reply instanceof SearchValue ? (Object)Boolean.valueOf(((SearchValue)reply).containsValue()) : reply;
    }

    Object size(String partition) throws Exception {
        Size m = new Size();
        m.setValues(partition);
        Object reply = client.call(m);
        // A Size reply becomes an Integer, and any other reply is passed through for its text.
        return reply instanceof Size ? (Object)Integer.valueOf(((Size)reply).size()) : reply;
    }

    static int rows(String partition, String key) throws Exception {
        java.sql.Connection c = DriverManager.getConnection(URL, "SA", "");
        // Counts rows directly in VLH_VALUE, outside the service, to see what has reached the
        // table.
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM VLH_VALUE WHERE PARTITION_NAME='"
            + partition + "' AND VALUE_KEY='" + key + "'");
        rs.next();
        int n = rs.getInt(1);
        c.close();
        return n;
    }

    @Test
    public void databasePortStoresSearchesCountsAndRemoves() throws Exception {
        // opened is static and would keep counts from earlier runs, so it is reset before the
        // start.
        Listener.opened = 0;
        start(false);
        client = new Client(dbPort);
        client.send(put("db", "k1", "first"));
        // The second put to k1 replaces "first", so that value is no longer found and the size
        // counts two keys.
        client.send(put("db", "k1", "second"));
        client.send(put("db", "k2", "other"));
        assertTrue(searchKey("db", "k1"));
        assertFalse(searchKey("db", "k9"));
        assertEquals(Boolean.TRUE, searchValue("db", "second"));
        assertEquals(Boolean.FALSE, searchValue("db", "first"));
        assertEquals(2, size("db"));
        client.send(remove("db", "k1"));
        assertFalse(searchKey("db", "k1"));
        assertEquals(1, size("db"));
        client.send(removeAll("db"));
        assertEquals(0, size("db"));
        // the pluggable listeners, created by name, heard the traffic
        assertEquals(1, Listener.opened);
        // The last message the pluggable listener heard was the final Size request.
        assertTrue(Listener.lastObject instanceof Size);
    }

    @Test
    public void filePortStoresFilesAndRefusesTheRest() throws Exception {
        start(false);
        client = new Client(filePort);
        client.send(put("files", "k1", "v"));
        client.send(put("files", "k2", "v"));
        assertTrue(searchKey("files", "k1"));
        // The partition becomes a directory under the root, and the key a file inside it.
        assertTrue(new File(root, "files/k1").isFile());
        assertEquals(2, size("files"));
        client.send(remove("files", "k1"));
        assertFalse(searchKey("files", "k1"));
        assertEquals(1, size("files"));
        Object reply = client.call(removeAll("files"));
        assertTrue(reply.toString(), reply.toString().contains("RemoveAll not supported"));
        reply = searchValue("files", "v");
        assertTrue(reply.toString(), reply.toString().contains("SearchValue not supported"));
        // A partition or key that climbs above the root is refused, and nothing is created beside
        // the root.
        reply = client.call(put("../outside", "k", "v"));
        assertTrue(reply.toString(), reply.toString().contains("outside of storage directory"));
        reply = client.call(put("files", "../../k", "v"));
        assertTrue(reply.toString(), reply.toString().contains("outside of storage directory"));
        assertFalse(new File(root.getParentFile(), "outside").exists());
        // A key that leads back into the root through ".." is not found either.
        assertFalse(searchKey("..", root.getName() + "/files/k2"));
    }

    @Test
    public void queueAndWriteCacheAnswerPendingWorkAndDrainOnStop() throws Exception {
        start(true);
        client = new Client(dbPort);
        // a table lock held here keeps the queue's work pending
        java.sql.Connection lock = DriverManager.getConnection(URL, "SA", "");
        lock.setAutoCommit(false);
        Statement s = lock.createStatement();
        // While this separate connection holds the write lock, queued work cannot reach the table.
        s.execute("LOCK TABLE VLH_VALUE WRITE");
        client.send(put("q", "k1", "v1"));
        client.send(put("q", "k2", "v2"));
        client.send(remove("q", "k1"));
        // k2 is found although its put is still queued, so searches are answered from pending
        // work.
        assertTrue(searchKey("q", "k2"));
        assertEquals(Boolean.TRUE, searchValue("q", "v2"));
        // Three messages are waiting: two puts and a remove.
        assertEquals(3, VLHServiceEnv.queue.size());
        lock.commit();
        // Once the lock is released and the queue has drained, the table shows the three in order:
        // k1 put and then removed, and k2 kept.
        VLHServiceEnv.waitForFlushedQueue();
        assertEquals(0, rows("q", "k1"));
        assertEquals(1, rows("q", "k2"));

        // RemoveAll clears pending work
        s.execute("LOCK TABLE VLH_VALUE WRITE");
        client.send(put("q", "k3", "v3"));
        client.send(removeAll("q"));
        // Gives both messages 300 ms to reach the service while the lock still holds.
        Thread.sleep(300);
        lock.commit();
        assertEquals(0, size("q"));
        // RemoveAll dropped the pending k3 put, so nothing is left queued.
        assertEquals(0, VLHServiceEnv.queue.size());

        // stop waits for the queue to drain
        s.execute("LOCK TABLE VLH_VALUE WRITE");
        client.send(put("q", "k4", "v4"));
        client.send(new StopVLHService());
        // No reply within 300 ms: the stop waits while the k4 put is blocked by the lock.
        assertNull(client.replies.poll(300, TimeUnit.MILLISECONDS));
        lock.commit();
        assertShutdownReply(dbPort, client.reply());
        // Polls every 50 ms until the first server reports shutdown before the table is checked.
        while (!ServerControl.execServer[0].isShutdown()) {
            Thread.sleep(50);
        }
        // The queued put reached the table before the service stopped.
        assertEquals(1, rows("q", "k4"));
        lock.close();
    }

    /** start and stop as two programs: start prints its properties and
        reports, stop prints each port's reply, and the service exits. */
    @Test
    public void startAndStopAsPrograms() throws Exception {
        File config = new File(root, "vlh.properties");
        FileOutputStream out = new FileOutputStream(config);
        // Saves the test configuration to a file that both child processes read.
        config(false).store(out, null);
        out.close();
        File startLog = new File(root, "start.log");
        Process service = program(config, "start").redirectOutput(startLog).start();
        String log = "";
        // Polls the log up to 100 times, 100 ms apart, which is about ten seconds, until the
        // report line appears.
        for (int i = 0; i < 100 && !log.contains("VLH Service Report"); i++) {
            Thread.sleep(100);
            log = new String(Files.readAllBytes(startLog.toPath()));
        }
        assertTrue(log, log.contains("VLH.Server.FileStorage.Port=" + filePort));
        assertTrue(log, log.contains("VLH Service Report"));
        Process stop = program(config, "stop").start();
        String stopLog = new String(stop.getInputStream().readAllBytes());
        // The stop program prints one shutdown line per port.
        assertTrue(stopLog, stopLog.contains("VLH Service on port " + dbPort + " shutdown without error."));
        assertTrue(stopLog, stopLog.contains("VLH Service on port " + filePort + " shutdown without error."));
        // The service process must exit on its own within 15 seconds, with status 0.
        assertTrue(service.waitFor(15, TimeUnit.SECONDS));
        assertEquals(0, service.exitValue());
    }

    static ProcessBuilder program(File config, String command) {
        // Runs ServerControl's main in a fresh JVM with this JVM's class path, passing the config
        // path and the command. Error output is merged into standard output.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), ServerControl.class.getName(), config.getPath(), command)
            .redirectErrorStream(true);
    }
}
