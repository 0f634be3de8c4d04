/*
 * Enum constants naming the parts of a provider contract: features, table, columns, a projection,
 * selection and order for each of three queries, and the column names.
 */
package net.melnevik.appzorter.lib;

enum ProviderContract {
    FEATURES,
    TABLE,
    COLUMNS,

    MAIN_PROJECTION,
    MAIN_SELECTION,
    MAIN_ORDER,

    FOLDERS_PROJECTION,
    FOLDERS_SELECTION,
    FOLDERS_ORDER,

    MEMBERS_PROJECTION,
    MEMBERS_SELECTION,
    MEMBERS_ORDER,

    COLUMN_ID,
    COLUMN_COMPONENT,
    COLUMN_PAGE,
    COLUMN_CELL,
    COLUMN_PARENT,
    COLUMN_PARENT_POS,
    COLUMN_TITLE;

    private ProviderContract() {
    }
}
