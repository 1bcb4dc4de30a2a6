/*
 * One annotated handler found by register, holding the reflective method, its message key and
 * thread mode; register copies the method and mode into a Subscription.
 */
package com.ss.android.messagebus;

final class SubscriberMethod {
    public java.lang.reflect.Method method;
    private MessageType messageType;
    
    public ThreadMode threadMode;
    
    public SubscriberMethod(java.lang.reflect.Method Method, MessageType messageType, ThreadMode mode) {
        super();
        this.method = Method;
        // Allows the method to be invoked even when it is private or otherwise not accessible from
        // the calling code.
        this.method.setAccessible(true);
        this.messageType = messageType;
        this.threadMode = mode;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((messageType == null) ? 0 : messageType.hashCode());
        // Hash and equality use only the method's name, not its declaring class or parameters, so
        // onEvent in a subclass and onEvent in its superclass with the same key compare equal.
        result = prime * result + ((method == null) ? 0 : method.getName().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
          if (obj == null)
            return false;
          if (getClass() != obj.getClass())
            return false;
          SubscriberMethod other = (SubscriberMethod) obj;
          if (messageType == null) {
            if (other.messageType != null)
              return false;
          } else if (!messageType.equals(other.messageType))
            return false;
          if (method == null) {
            if (other.method != null)
              return false;
          } else if (!method.getName().equals(other.method.getName()))
            return false;
          return true;
    }
}
