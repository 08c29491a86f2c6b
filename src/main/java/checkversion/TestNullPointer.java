/*
 * Calling functionLevel1 raises a NullPointerException inside functionLevel2, one call deeper.
 */
package checkversion;

public class TestNullPointer {

    public void functionLevel1(){
        functionLevel2();
    }

    public void functionLevel2(){
        String value = null;
        value.toString();
    }
}
