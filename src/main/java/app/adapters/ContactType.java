/*
 * Kinds of contact action, each with its own icon and click handler.
 */
package app.adapters;

enum ContactType {
    PHONE,
    EMAIL,
    WEBSITE,
    GROUP_ID,
}
