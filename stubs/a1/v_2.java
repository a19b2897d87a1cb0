// Stands in for androidx.activity's ActivityResultContract as the launcher copy passes it on.
package a1;

public class v_2 {
}
