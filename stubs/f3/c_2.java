// Stands in for the compiler's shortened enum helpers: a maps a 1-based constant number to its
// ordinal, b lists the constant numbers 1..count.
package f3;

public final class c_2 {
    private c_2() {
    }

    public static int a(int number) {
        return number - 1;
    }

    public static int[] b(int count) {
        int[] numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = i + 1;
        }
        return numbers;
    }
}
