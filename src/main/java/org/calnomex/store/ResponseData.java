/*
 * Stores a question as the field's value, together with the locale key and the value it responds
 * to. The two-argument setValue sets only the response part and leaves the question unchanged.
 */
package org.calnomex.store;

public class ResponseData
  extends
    ObjectData
{
        static final long serialVersionUID = 2803045345608150929L;
        protected String respondToLocaleKey;
        protected String valueRespondingTo;

        public ResponseData(MetaField field)
        {
                super(field);
        }

        public void setValue(String respondToLocaleKey, String value)
        {
                this.respondToLocaleKey = respondToLocaleKey;
                valueRespondingTo = value;
        }

        public void setValue(String question, String respondToKey, String value)
        {
                super.setValue(question);
                setValue(respondToKey, value);
        }

}
