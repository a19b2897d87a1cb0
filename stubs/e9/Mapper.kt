// The shortened name the optional-body converter copy uses for retrofit's public Converter.
package e9

typealias Mapper = retrofit2.Converter<Any?, Any?>
