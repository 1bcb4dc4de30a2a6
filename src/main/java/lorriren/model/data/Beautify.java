/*
 * Beautify setting with a single intensity and value-based equality.
 */
package lorriren.model.data;

public class Beautify {

    public float intensity;

    @Override
    public boolean equals(Object arg) {
        if (this == arg) return true;
        if (arg == null || getClass() != arg.getClass()) return false;

        Beautify beautify = (Beautify) arg;
        // Float.compare treats NaN as equal to itself and treats 0.0f as different from -0.0f.
        return Float.compare(beautify.intensity, intensity) == 0;
    }

    @Override
    public int hashCode() {
        // Both zeros hash to 0, since -0.0f != +0.0f is false.
        return intensity != +0.0f ? Float.floatToIntBits(intensity) : 0;
    }
}
