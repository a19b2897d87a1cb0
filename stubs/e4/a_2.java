// Thin type under the shortened name the code uses for gson's public com.google.gson.stream.JsonReader
// (the short member names stand on too many first-commit lines to rename). S() is the peek
// token's ordinal plus one (1 begins an array, 3 an object, 6 a string, 7 a number, 8 a boolean).
package e4;

import com.google.gson.stream.JsonReader;
import java.io.IOException;
import java.io.Reader;

public class a_2 extends JsonReader {
    public a_2(Reader in) { super(in); }

    public int S() throws IOException { return peek().ordinal() + 1; }
    public void X() throws IOException { skipValue(); }
    public boolean F() throws IOException { return hasNext(); }
    public String M() throws IOException { return nextName(); }
    public String Q() throws IOException { return nextString(); }
    public boolean I() throws IOException { return nextBoolean(); }
    public void i() throws IOException { beginObject(); }
    public void B() throws IOException { endObject(); }
    public void a() throws IOException { beginArray(); }
    public void x() throws IOException { endArray(); }
}
