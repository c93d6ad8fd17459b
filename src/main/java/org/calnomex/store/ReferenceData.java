/*
 * Keeps a reference id, inherited as a Long value from SeqNbr, and resolves ids against one of two
 * pools of allowed members: a SeqSet source, which is used whenever it is set, or a plain choice
 * list array. A successful resolution stores the id, copies the member's display name into
 * referenceValue and keeps the member in foreignSeqNbr. toValue is the entry point for text input:
 * it parses the first input element as a long and resolves it. On any failure it records the raw
 * input and the error flag, then throws. The value -1 marks an unset reference.
 */
package org.calnomex.store;

/**
 * Inherits from SeqNbr, which itself inherits from ObjectData. The reason for
 * this design is that the reference data is a foreign key domain. All reference
 * data types have an integer represenation (Long). In addition, there is usually
 * a choice list of possible values.
 */
public class ReferenceData
  extends
    SeqNbr
{
        static final long serialVersionUID = 3065419323764557772L;
        /**
         * Member last resolved or assigned. It is transient, like sourceSet, so both are lost on
         * serialization while choiceList survives.
         */
        protected transient SeqNbr foreignSeqNbr = null;
        protected SeqNbr[] choiceList;
        protected transient SeqSet sourceSet;

        public ReferenceData(MetaField metaField)
        {
                // The value -1 makes isNull report true until an id is resolved.
                super(metaField, -1, null); // is to be set later.
        }

        public ReferenceData(MetaField metaField, SeqNbr primarySeqnbr)
        {
                super(metaField, primarySeqnbr);
                this.foreignSeqNbr = primarySeqnbr; // self reference
        }

        public ReferenceData(
                MetaField metaField,
                SeqNbr seqnbr,
                SeqNbr[] choiceList)
        {
                super(metaField, seqnbr);
                this.foreignSeqNbr = seqnbr; // self reference
                this.choiceList = choiceList;
        }

        public ReferenceData(MetaField field, SeqNbr[] choiceList)
        {
                // Starts on the first choice, so the array must hold at least one element.
                super(field, choiceList[0]);
                this.choiceList = choiceList;
        }

        public ReferenceData(MetaField metaField, SeqSet source)
        {
                // Starts on the first member of the source's ordered set, which must be non-empty.
                super(metaField, source.getOrderedSet()[0]);
                sourceSet = source;
                this.foreignSeqNbr = source.getOrderedSet()[0]; // self reference
        }

        public ReferenceData(
                MetaField metaField,
                SeqNbr seqnbr,
                SeqSet source)
        {
                super(metaField, seqnbr);
                this.foreignSeqNbr = seqnbr; // self reference
                sourceSet = source;
        }

        public void setSetSource(SeqSet source)
        {
                sourceSet = source;
        }

        /**
         * updateValue check choice list Update Field or report conversion exception.
         */
        public void toValue(Object[] value)
        {
                long id;

                try
                {
                        // Every failure lands in the catch below: text that is not a long, an id
                        // absent from the pool, or no pool at all.
                        id = Long.parseLong(value[0].toString());
                        updateFromChoiceList(id);
                        // Clearing the saved input and the flag marks the field valid after a good
                        // entry.
                        inputValue = null;
                        inputError = false;
                        return;

                }
                catch (Exception e)
                {
                        // The rejected input is kept so it can be shown again, and the flag marks
                        // the field invalid.
                        inputValue = value;
                        inputError = true;
                        throw new IllegalArgumentException(
                                value[0]
                                        + " is an invalid reference id");
                }
        }

        public boolean isNull()
        {
                // A missing value and the -1 placeholder both count as null. For example, a field
                // built with only a MetaField reports true.
                if (value == null || value.toString().equals("-1"))
                        return true;

                return false;
        }
        
        public void setValue(long seqnbr, String name) {
        	// Goes through the inherited object setter. The id is not checked against any pool,
        	// and foreignSeqNbr keeps its old member.
        	super.setValue(new Long(seqnbr));
 	       referenceValue = name;
        }

        public void setValue(SeqNbr seqnbr)
        {
                // Takes the id, the name and the member reference from the given SeqNbr without
                // checking them against the pool.
                this.value = seqnbr.getValue();
                foreignSeqNbr = seqnbr;
                referenceValue = seqnbr.referenceValue;
        }

        public void setChoiceList(SeqNbr[] choiceList)
        {
                this.choiceList = choiceList;
        }

        public SeqNbr[] getChoiceList()
        {
                // The source set takes precedence over an explicitly set choice list.
                if (sourceSet != null)
                        return sourceSet.getOrderedSet();

                return choiceList;
        }

        public void updateFromChoiceList(long id) throws Exception
        {
                if (sourceSet != null)
                        updateSourceSet(id);
                else if (choiceList == null)
                        throw new IllegalStateException(
                                "No choice list defined for "
                                        + this);
                else
                        updateChoiceList(id);

        }

        protected void updateChoiceList(long id)
        {
                for (int i = 0; i < choiceList.length; i++)
                {
                        // Linear scan in which the first match wins. Every member must hold a Long
                        // value.
                        long valueToCheck = ((Long) choiceList[i].getValue()).longValue();
                        if (valueToCheck == id)
                        {
                                this.value = new Long(id);
                                this.referenceValue = choiceList[i].referenceValue;
                                foreignSeqNbr = choiceList[i];
                                return;
                        }
                }

                // Reached only when no member matched.
                throw new IllegalArgumentException(id + " not in choice list.");
        }

        protected void updateSourceSet(long id)
        {
                // Keyed lookup in the set's current snapshot instead of a scan.
                SeqNbr seq = sourceSet.lookup(id);

                if (seq == null)
                        throw new IllegalArgumentException(id + " not in choice list.");

                this.value = new Long(id);
                this.referenceValue = seq.referenceValue;
                foreignSeqNbr = seq;
        }
}
