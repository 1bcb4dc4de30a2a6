/*
 * Lookup key pairing a parameter class with a string tag, used for both the subscription map and
 * the cached type lists; equality and hash use both fields and accept null in either.
 */
package com.ss.android.messagebus;

public final class MessageType {
    private Class<?> paramClass;
    /**
     * Public and mutable: changing tag on an instance already used as a map key changes its hash,
     * so that entry can no longer be found.
     */
    public String tag = DEFUALT_TAG;
    
    public static final String DEFUALT_TAG = "default_tag";
    public MessageType(Class<?> paramClass, String tag) {
        this.paramClass = paramClass;
        this.tag = tag;
    }
    
    @Override
    public String toString() {
        return "MessageType [paramClass=" + paramClass.getName() + ", tag=" + tag + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((paramClass == null) ? 0 : paramClass.hashCode());
        result = prime * result + ((tag == null) ? 0 : tag.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison; since MessageType is final this behaves like an instanceof
        // check.
        if (getClass() != obj.getClass())
            return false;
        MessageType other = (MessageType) obj;
        if (paramClass == null) {
            if (other.paramClass != null)
                return false;
        } else if (!paramClass.equals(other.paramClass))
            return false;
        if (tag == null) {
            if (other.tag != null)
                return false;
        } else if (!tag.equals(other.tag))
            return false;
        return true;
    }
}
