/*
 * Holds a numbered, named set of SeqNbr members, plus a process-wide registry of such sets keyed
 * by name. parse turns a table of rows into sets: it groups adjacent rows that share the same
 * first column and builds a SeqSet from each group's first row. It then fills the set with one
 * SeqNbr per row and registers it. refresh replaces both the ordered member array and an id-keyed
 * cache built from it. lookup(long) reads that cache, and getOrderedSet returns the array.
 */
package org.calnomex.store;

import org.calnomex.cache.UpdateableCache;
import org.calnomex.cache.immutable.CacheFactory;
import org.calnomex.intf.Identity;

public final class SeqSet
  implements
    Identity
{
        /**
         * Registry shared by all sets. registerByKey fills it, and lookup(String) and getInstance
         * read it.
         */
        private static UpdateableCache seqSetCache = CacheFactory.create();
        /**
         * The set number as text, which may differ in form from seqNbr's Long: "007" here against
         * 7 there.
         */
        private String seq;
        private SeqNbr seqNbr;
        private SeqNbr[] orderedSet;
        /**
         * Members keyed by the decimal text of their id. refresh replaces this cache as a whole.
         */
        private UpdateableCache set = CacheFactory.create();
        private Object mutex = new Object();

        public SeqSet(long seq, String key)
        {
                this.seq = seq + "";
                this.seqNbr = new SeqNbr(MetaField.SEQNBR, seq, key);
        }

        public SeqSet(String seq, String key)
        {
                this.seq = seq;
                long seqnbr = Long.parseLong(seq);
                this.seqNbr = new SeqNbr(MetaField.SEQNBR, seqnbr, key);
        }

        public SeqSet(SeqNbr id)
        {
                seqNbr = id;
                seq = id.getValue().toString();
        }

        // Row format:
        // set sequence number, set key, member value, member label
        // Rows of the same set must be adjacent.
        public static void parse(Object[][] seqSpace)
        {
                String space;
                int index = 0;
                int current = 0;
                int count = 0;

                while (true)
                {
                        // Needs at least one row, and the first column must be a String.
                        space = (String) seqSpace[current][0];
                        current++;
                        count++;

                        if (current == seqSpace.length)
                        {
                                // count counts the rows of the current group, e.g. ids 5,5,7 give
                                // parse(…,0,2) then parse(…,2,1).
                                parse(seqSpace, index, count);
                                return;
                        }

                        String tmp = (String) seqSpace[current][0];
                        // A change of the first column ends the current group, so rows of one set
                        // that are not adjacent are parsed as separate groups.
                        boolean newSpace = !tmp.equals(space);
                        if (newSpace)
                        {
                                parse(seqSpace, index, count);
                                count = 0;
                                index = current;
                        }
                }

        }

        public static void parse(Object[][] seqSpace, int index, int count)
        {
                long seq =
                        Long.parseLong(
                                (String) seqSpace[index][0]);

                // The set number and the set key come from the group's first row only.
                SeqSet set = new SeqSet(seq, (String) seqSpace[index][1]);

                SeqNbr[] sequence = new SeqNbr[count];

                for (int i = index; i < index + count; i++)
                {
                        seq =
                                Long.parseLong(
                                        (String) seqSpace[i][2]);

                        // The member id comes from column 2 and the display name from column 3.
                        SeqNbr seqnbr = new SeqNbr(seq, (String) seqSpace[i][3]);
                        sequence[i - index] = seqnbr;
                }

                set.refresh(sequence);
                set.registerByKey();
                System.out.println("Registered=" + set.seqNbr.referenceValue + " " + count);

        }

        public void registerByKey()
        {
                // Registered under the set's name, not its number.
                seqSetCache.put(seqNbr.referenceValue, this);
        }

        public static SeqSet lookup(String key)
        {

                return (SeqSet) seqSetCache.get(key);
        }

        public static SeqSet getInstance(String key)
        {
                // Performs the same lookup as lookup(String).
                return (SeqSet) seqSetCache.get(key);
        }

        public String getSeqnbr()
        {
                return seq;
        }

        public String getKey()
        {
                // note seqnbr.value (Long) != this.seq (Str)
                return seqNbr.referenceValue;
        }

        public SeqNbr lookup(long key)
        {
                // key + "" gives the same decimal text that initializeSet used, so id 42 finds key
                // "42".
                return (SeqNbr) set.get(key + "");
        }

        public SeqNbr[] getOrderedSet()
        {
                return orderedSet;
        }

        public void refresh(SeqNbr[] set)
        {
                UpdateableCache newSet;

                // Built before the lock is taken, so the lock is held only for the two
                // assignments.
                newSet = initializeSet(set);

                synchronized (mutex)
                {
                        // The array is kept as given, so later changes to it show through
                        // getOrderedSet.
                        orderedSet = set;
                        this.set = newSet;
                }
        }

        private UpdateableCache initializeSet(SeqNbr[] set)
        {
                UpdateableCache newSet = CacheFactory.create();

                for (int i = 0; i < set.length; i++)
                {
                        String key = set[i].getValue().toString();
                        newSet.put(key, set[i]);
                }

                // update publishes the staged entries into the snapshot that lookups read.
                newSet.update();

                return newSet;
        }

}
