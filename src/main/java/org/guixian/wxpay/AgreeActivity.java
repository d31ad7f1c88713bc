/*
 * OPER_TYPE stores the pending operation as its int code (0 none, 1 login, 2 pay) rather than the
 * enum, so callers compare it with getNumVal().
 */
package org.guixian.wxpay;

/** Which operation waits for the user's consent. */
public class AgreeActivity {
    public enum ENUM_OPER_TYPE {
        OP_NULL(0), OP_LOGIN(1), OP_PAY(2);

        private final int numVal;

        ENUM_OPER_TYPE(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }
    }

    public static int OPER_TYPE = ENUM_OPER_TYPE.OP_NULL.getNumVal();
    public static boolean isReceiveXieYi = false;
}
