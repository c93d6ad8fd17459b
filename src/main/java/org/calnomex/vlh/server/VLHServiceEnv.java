package org.calnomex.vlh.server;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.calnomex.osql.ConnectionPool;
import org.calnomex.osql.JDBCConnectionFactory;
import org.calnomex.util.Console;
import org.calnomex.util.StringHelper;

/** The environment of the VLH service, set up once from the
    VLH.Server.* properties: a database service for each port, the
    file service, the method queue with its write cache, and the SQL
    texts of the methods. */
public class VLHServiceEnv {
    // port (as a String) -> ServiceSupport
    public static Hashtable serviceMap=new Hashtable();
    private static FileServiceSupport fileService;
    public static boolean queuingEnabled=false;
    public static boolean writeCacheEnabled=false;
    public static MethodQueue queue;
    // the queue, when the write cache is on
    public static MethodQueue cachedQueue;
    // time of the first method received
    public static long start;
    // parameters: partition, key, value
    public static String sqlValueInsert;
    // parameters: value, partition, key
    public static String sqlValueUpdate;
    // parameters: partition, key
    public static String sqlValueRemove;
    // parameter: partition
    public static String sqlValueRemoveAll;
    // parameters: partition, key; answers a count
    public static String sqlSearchKey;
    // parameter: partition; answers a count
    public static String sqlSize;
    // parameter: partition; answers the values
    public static String sqlEnumerationValues;

    /**
     * Call once at startup: every call with queuing on starts another queue thread.
     */
    public static void init(Properties props) {
        // Comma-separated; "7001, 7002" gives the keys "7001" and "7002" after the trim. Unset
        // means no database service.
        StringTokenizer ports=new StringTokenizer(props.getProperty("VLH.Server.Service.DataBase.Ports", ""), ",");
        while (ports.hasMoreTokens()) {
          String port=ports.nextToken().trim();
          String prefix="VLH.Server.Service.DataBase."+port+".";
          ServiceSupport supportObj=new ServiceSupport();
          supportObj.schema=props.getProperty(prefix+"Schema", "");
          supportObj.password=props.getProperty(prefix+"Password", "");
          Properties connect=new Properties();
          // A missing URL throws here, leaving the ports already read in serviceMap.
          connect.setProperty("url", required(props, prefix+"URL"));
          connect.setProperty("schema", supportObj.schema);
          connect.setProperty("password", supportObj.password);
          supportObj.connectionFactory=new JDBCConnectionFactory();
          supportObj.connectionFactory.initConnectionFactory(connect);
          supportObj.connectionPool=new ConnectionPool(supportObj.connectionFactory);
          serviceMap.put(port, supportObj);
        }
        String filePort=props.getProperty("VLH.Server.FileStorage.Port");
        if (filePort!=null) {
          fileService=new FileServiceSupport();
          // A port that is not a number throws NumberFormatException.
          fileService.port=Integer.parseInt(filePort.trim());
          fileService.rootDirectory=required(props, "VLH.Server.FileStorage.RootDirectory");
        }
        // Boolean.valueOf gives false for an unset property; only "true", in any case, turns it
        // on.
        queuingEnabled=Boolean.valueOf(props.getProperty("VLH.Server.Queuing.Enabled")).booleanValue();
        // the write cache answers from the queue, so it needs one
        writeCacheEnabled=queuingEnabled &&
            Boolean.valueOf(props.getProperty("VLH.Server.WriteCache.Enabled")).booleanValue();
        if (queuingEnabled) {
          queue=new MethodQueue();
          if (writeCacheEnabled) {
            // The same object as queue; cachedQueue stays null while the write cache is off.
            cachedQueue=queue;
          }
          Thread runner=new Thread(queue, "VLH Method Queue");
          // A daemon, so it does not keep the JVM alive; methods still pending at exit are not
          // run.
          runner.setDaemon(true);
          runner.start();
        }
        // Each SQL text is null when its property is unset.
        sqlValueInsert=props.getProperty("VLH.Server.SQL.ValueInsert");
        sqlValueUpdate=props.getProperty("VLH.Server.SQL.ValueUpdate");
        sqlValueRemove=props.getProperty("VLH.Server.SQL.ValueRemove");
        sqlValueRemoveAll=props.getProperty("VLH.Server.SQL.ValueRemoveAll");
        sqlSearchKey=props.getProperty("VLH.Server.SQL.SearchKey");
        sqlSize=props.getProperty("VLH.Server.SQL.Size");
        sqlEnumerationValues=props.getProperty("VLH.Server.SQL.EnumerationValues");
    }

    private static String required(Properties props, String name) {
        String value=props.getProperty(name);
        if (value==null) {
          throw new IllegalArgumentException("Property "+name+" is not set.");
        }
        return value;
    }

    /** @return the file service, null when no VLH.Server.FileStorage.Port is set. */
    public static FileServiceSupport getFileService() { return fileService; }

    /** Returns when every queued method has been run. */
    public static void waitForFlushedQueue() throws InterruptedException {
        // With queuing off there is no queue, and this returns at once.
        if (queuingEnabled) {
          queue.clear();
        }
    }

    /** The modification methods waiting to run, run in order by a
        background thread. A method stays in the queue while it runs,
        so the write cache answers for it until it is done. */
    public static class MethodQueue implements Runnable {
        // of Object[] {key, method}, oldest first
        private Vector pending=new Vector();
        public long totalReads=0;
        public long totalWrites=0;
        public long totalCacheHits=0;

        /**
         * The key is only used to name the method when it fails; notifyAll wakes the runner.
         */
        public synchronized void addElement(Object key, Object method) {
            pending.addElement(new Object[] {key, method});
            totalWrites++;
            notifyAll();
        }

        public synchronized int size() { return pending.size(); }

        /** Clears the queue by running it out: returns when every
            pending method has been run. */
        public synchronized void clear() throws InterruptedException {
            // Woken by the runner after each removal; returns at once when nothing is pending.
            while (!pending.isEmpty()) {
              wait();
            }
        }

        /** @return the value of the newest pending put of partition and key,
            null when there is none or a removal of it is newer. */
        public synchronized byte[] readCachedValue(String partition, String key) {
            totalReads++;
            // Newest first, so the latest method on the key decides: a put then a removal of it
            // gives null.
            for (int i=pending.size()-1; i>=0; i--) {
              AbstractVLHMethod m=method(i);
              if (partition.equals(m.partition) && key.equals(m.key)) {
                if (m instanceof PutValue) {
                  totalCacheHits++;
                  return m.value;
                }
                return null;
              }
            }
            return null;
        }

        /** @return whether a pending put, not overtaken by a newer method
            on its key, stores the value in the partition. */
        public synchronized boolean containsValue(String partition, byte[] value) {
            totalReads++;
            // Keys already met, newest first, so only the newest method on each key counts: after
            // put(k, v) then put(k, w), v is not found. Hashtable takes no null key, so every
            // method here on the partition needs one.
            Hashtable newer=new Hashtable();
            for (int i=pending.size()-1; i>=0; i--) {
              AbstractVLHMethod m=method(i);
              if (!partition.equals(m.partition) || newer.containsKey(m.key)) {
                continue;
              }
              newer.put(m.key, m);
              if (m instanceof PutValue && StringHelper.compare(value, m.value)) {
                totalCacheHits++;
                return true;
              }
            }
            return false;
        }

        private AbstractVLHMethod method(int index) {
            return (AbstractVLHMethod)((Object[])pending.elementAt(index))[1];
        }

        public void run() {
            while (true) {
              Object[] entry;
              synchronized (this) {
                while (pending.isEmpty()) {
                  try {
                    wait();
                  } catch (InterruptedException e) {
                    // An interrupt while waiting ends the runner.
                    return;
                  }
                }
                // Left in the queue while it runs, so the cache still answers for it.
                entry=(Object[])pending.firstElement();
              }
              // Run outside the lock, so adds and cache reads do not wait on the work.
              try {
                ((AbstractVLHMethod)entry[1]).method();
              } catch (Exception e) {
                // A failure is logged and the method is still removed; it is not tried again.
                Console.error("Queued method failed", entry[0], e);
              }
              synchronized (this) {
                // Index 0 is the entry just run: only this thread removes, and adds go at the end.
                pending.removeElementAt(0);
                notifyAll();
              }
            }
        }
    }

}
