/*
 * Serializable holder for a completed checkout's order details, as passed to
 * PaymentResultListener.onPaySuccess; every field is null or false until set.
 */
package com.evernote.payment;

import java.io.Serializable;

public class PaymentCheckoutInfoBean implements Serializable {

    private String period;
    private String orderId;
    private String orderDebit;
    private String orderTotal;
    private boolean isRecurring;
    private NameBean name;
    private String saved;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDebit() {
        return orderDebit;
    }

    public void setOrderDebit(String orderDebit) {
        this.orderDebit = orderDebit;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    /**
     * Named getIsRecurring rather than isRecurring; returns false until setIsRecurring is called.
     */
    public boolean getIsRecurring() {
        return isRecurring;
    }

    public void setIsRecurring(boolean recurring) {
        isRecurring = recurring;
    }

    /**
     * Null until setName has been called once.
     */
    public NameBean getName() {
        return name;
    }

    /**
     * Creates the name holder on first use and afterwards overwrites both language fields of the
     * same instance, so a reference returned earlier by getName sees the change.
     */
    public void setName(String cn, String en) {
        if (name == null) {
            name = new NameBean();
        }
        name.setCn(cn);
        name.setEn(en);
    }

    public String getSaved() {
        return saved;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing bean, which is
     * serialized along with it.
     */
    public class NameBean implements Serializable {
        private String cn;
        private String en;

        public String getCn() {
            return cn;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }
    }
}
