/*
 * Prettify setting made of two floats, bi and fi, and a string id, compared and hashed by value.
 */
package lorriren.model.data;

public class Prettify {

    public float bi;
    public float fi;
    public String id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Prettify)) return false;

        Prettify prettify = (Prettify) o;

        // Float.compare makes NaN match itself and separates 0.0f from -0.0f.
        if (Float.compare(prettify.bi, bi) != 0) return false;
        if (Float.compare(prettify.fi, fi) != 0) return false;
        if (id != null ? !id.equals(prettify.id) : prettify.id != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Each step multiplies by 31 and adds the next field's hash, with either zero mapped to 0.
        result = 31 * result + (bi != +0.0f ? Float.floatToIntBits(bi) : 0);
        result = 31 * result + (fi != +0.0f ? Float.floatToIntBits(fi) : 0);
        return result;
    }
}
