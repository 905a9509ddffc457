/*
 * Declares an abstract package-private class that has no members of its own.
 */
package app.adapters;

abstract class EmptyBase {
}
