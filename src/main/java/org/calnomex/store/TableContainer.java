/*
 * Holds a named table as an ordered Vector of Attributes rows and notifies registered listeners
 * after changes. Each mutating method edits the vector, then calls notifyListener once, even when
 * several rows change. Rows are found either by position or by scanning for a LongData field with
 * a given id. They can also be copied field by field through clone. selectedTD keeps a linked
 * TableDataSet alongside the rows.
 */
package org.calnomex.store;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.calnomex.osql.TableDataSet;

public class TableContainer
  implements
    Serializable
{
        public String tableName;
        /**
         * Rows in their stored order. Every element must be an Attributes.
         */
        public Vector dataTransactions = new Vector();

        public TableDataSet selectedTD = null;
        /**
         * Created when the first listener is added. It is transient, so listeners are not carried
         * across serialization.
         */
        private transient PropertyChangeSupport changeSupport = null;

        public TableContainer()
        {}

        public TableContainer(String tableName)
        {
                this.tableName = tableName;
        }

        /**
         * Register with changeEvents.
         */
        public void addChangeListener(PropertyChangeListener listener)
        {
                if (changeSupport == null)
                        changeSupport = new PropertyChangeSupport(this);

                changeSupport.addPropertyChangeListener(listener);
        }

        public void removeChangeListener(PropertyChangeListener listener)
        {
                if (changeSupport == null)
                        return;

                changeSupport.removePropertyChangeListener(listener);
        }

        protected void notifyListener()
        {
                if (changeSupport != null)
                        changeSupport.firePropertyChange(tableName, null, null);
        }

        public void addRow(Attributes rowData)
        {
                dataTransactions.addElement(rowData);
                notifyListener();
        }

        public void addRows(Attributes[] rowData)
        {
                // All rows are appended before a single notification.
                for (int i = 0; i < rowData.length; i++)
                        dataTransactions.addElement(rowData[i]);

                notifyListener();
        }

        public void updateRow(Attributes updateRowData, int rowIndex) throws Exception
        {
                // A bad index makes Vector throw ArrayIndexOutOfBoundsException, whereas getRow
                // returns null instead.
                Attributes currentRow = (Attributes) dataTransactions.elementAt(rowIndex);

                // update the existing row in place
                currentRow.updateValues(updateRowData);
                notifyListener();
        }

        /**
         * Sets the given field to the same value on every row.
         */
        public void updateAllRows(MetaField tag, long val) throws Exception
        {
                // One LongData instance goes into every row, so the rows share it and a later
                // change to it shows in all of them.
                LongData valData = new LongData(tag);
                valData.setValue(val);
                int size = dataTransactions.size();
                for (int i = 0; i < size; i++)
                {
                        Attributes currentRow = (Attributes) dataTransactions.elementAt(i);
                        currentRow.put(tag, valData);
                }

                notifyListener();
        }

        public void addNewSequences(MetaField seqField) throws Exception
        {
                int size = dataTransactions.size();
                for (int i = 0; i < size; i++)
                {
                        Attributes currentRow = (Attributes) dataTransactions.elementAt(i);
                        // Passes null as the second argument for each row.
                        currentRow.addSequenceField(seqField, null);
                }

                notifyListener();
        }

        public void replaceRow(Attributes row, int rowIndex) throws Exception
        {
                dataTransactions.setElementAt(row, rowIndex);
                notifyListener();
        }

        public void removeRow(int rowNbr) throws Exception
        {
                dataTransactions.removeElementAt(rowNbr);
                notifyListener();
        }

        public void removeAllRows() throws Exception
        {
                dataTransactions.removeAllElements();
                notifyListener();
        }

        public Attributes getRow(int rowNbr)
        {
                // An index that is negative or past the end gives null rather than an exception.
                if (rowNbr >= dataTransactions.size() || rowNbr < 0)
                        return null;

                return (Attributes) dataTransactions.elementAt(rowNbr);
        }

        public Attributes[] getAllRows()
        {
                Attributes[] rows = new Attributes[dataTransactions.size()];
                // The array is new, but it holds the same row objects.
                dataTransactions.copyInto(rows);

                return rows;
        }

        public Attributes findRow(MetaField fieldName, long seqNbr)
        {
                int size = dataTransactions.size();
                for (int i = 0; i < size; i++)
                {
                        Attributes attr = (Attributes) dataTransactions.elementAt(i);

                        // The field must be a LongData when present. Rows without the field are
                        // skipped.
                        LongData data = (LongData) attr.get(fieldName);
                        if (data == null)
                                continue;

                        long value = data.getValueAsLong().longValue();
                        if (value == seqNbr)
                                return attr;
                }

                return null;
        }

        public int findRowIndex(MetaField fieldName, long seqNbr)
        {
                int size = dataTransactions.size();
                for (int i = 0; i < size; i++)
                {
                        Attributes attr = (Attributes) dataTransactions.elementAt(i);

                        LongData data = (LongData) attr.get(fieldName);
                        if (data == null)
                                continue;

                        long value = data.getValueAsLong().longValue();
                        // The first matching row wins, and the -1 below means no row matched.
                        if (value == seqNbr)
                                return i;
                }

                return -1;
        }

        public Vector cloneTable() throws CloneNotSupportedException
        {
                int size = dataTransactions.size();
                // The copy starts with the source vector's capacity.
                Vector table = new Vector(dataTransactions.capacity());
                for (int i = 0; i < size; i++)
                        table.addElement(cloneRow(i));

                return table;
        }

        public Attributes cloneRow(int rowNbr) throws CloneNotSupportedException
        {
                Attributes fromAttr = (Attributes) dataTransactions.elementAt(rowNbr);
                Attributes toAttr = new Attributes();

                Enumeration enumeration = fromAttr.elements();
                while (enumeration.hasMoreElements())
                {
                        FieldData fromFieldData = (FieldData) enumeration.nextElement();
                        // Each field is cloned, so the copy's fields are separate objects from the
                        // source row's. Each clone is stored under its own metaField.
                        FieldData toFieldData = (FieldData) fromFieldData.clone();
                        toAttr.put(toFieldData.metaField, toFieldData);
                }

                return toAttr;
        }

        public String toString()
        {
                return tableName + " Size=" + dataTransactions.size();
        }

        public void setPersistentTableData(TableDataSet persistentTD)
        {
                selectedTD = persistentTD;
        }
}
