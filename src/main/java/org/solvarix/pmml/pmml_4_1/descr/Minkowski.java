/*
 * Declares a public class with no members beyond the default constructor.
 */
package org.solvarix.pmml.pmml_4_1.descr;

public class Minkowski {
}
