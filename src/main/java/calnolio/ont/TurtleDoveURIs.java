/*
 * Declares a class in the vocabulary package that holds no terms or members.
 */
package calnolio.ont;

public class TurtleDoveURIs {
}
