/*
 * Builds SQL fragments for note-list queries from a NotesHelper.Sort value, aimed at either the
 * personal tables (notes, notebooks) or the linked ones (linked_notes, remote_notebooks).
 * getGroupByProjectionInfo returns projection columns, an ORDER BY and a GROUP BY that count notes
 * per section (month, notebook or title group), and getSortString returns the ORDER BY for the
 * individual note rows. The String overload looks up a Sort constant by its toString value and
 * then delegates. Sort values without a case produce null from both methods, so callers must
 * handle null.
 */
package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;

public final class ProjectionUtil {

    public static final Logger LOGGER = Logger.getLogger(ProjectionUtil.class);

    /**
     * Read once when the class loads; it only gates the sort-string debug log.
     */
    public static final boolean DEBUG = Global.features().isInternalBuild();

    @Nullable
    public static GroupByProjectionInfo getGroupByProjectionInfo(boolean isForLinkedNotebooks, @Nullable String sortKey) {
        if (sortKey != null) {
            for (NotesHelper.Sort sort : NotesHelper.Sort.values()) {
                if (sort.toString().equals(sortKey)) {
                    return getGroupByProjectionInfo(isForLinkedNotebooks, sort);
                }
            }
        }
        return null;
    }

    @Nullable
    public static GroupByProjectionInfo getGroupByProjectionInfo(boolean isForLinkedNotebooks,
            NotesHelper.Sort sortCriteria) {
        // All three names come from the same flag, so one query never mixes personal and linked
        // tables; linked notebooks take their display name from share_name.
        String notesTable = isForLinkedNotebooks ? "linked_notes" : "notes";
        String notebooksTable = isForLinkedNotebooks ? "remote_notebooks" : "notebooks";
        String notebookNameColumn = isForLinkedNotebooks ? "share_name" : "name";

        String[] projectionColumns;
        String sortBy;
        String groupBy;
        // Each supported case yields a group label, a count of note guids in that group and
        // notebook_str_grp; any other Sort returns null.
        switch (sortCriteria) {
            case BY_DATE_CREATED_19: {
                // Divides the millisecond timestamp by 1000 to get seconds for 'unixepoch', shifts
                // it to local time and formats it as year-month, so notes from the same local
                // month share one group.
                projectionColumns = new String[]{
                        "strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + ".guid)",
                        "notebook_str_grp"
                };
                // Zero-padded year-month text sorts in date order, so a plain text sort on month
                // is chronological.
                sortBy = "month ASC";
                groupBy = "month";
                break;
            }
            case BY_DATE_CREATED_91: {
                projectionColumns = new String[]{
                        "strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + ".guid)",
                        "notebook_str_grp"
                };
                sortBy = "month DESC";
                groupBy = "month";
                break;
            }
            case BY_DATE_UPDATED_19: {
                // Same monthly grouping as the created cases, but keyed on the updated timestamp.
                projectionColumns = new String[]{
                        "strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + ".guid)",
                        "notebook_str_grp"
                };
                sortBy = "month ASC";
                groupBy = "month";
                break;
            }
            case BY_DATE_UPDATED_91: {
                projectionColumns = new String[]{
                        "strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + ".guid)",
                        "notebook_str_grp"
                };
                sortBy = "month DESC";
                groupBy = "month";
                break;
            }
            case BY_NOTEBOOK_AZ: {
                projectionColumns = new String[]{
                        "notebook_name",
                        "count(" + notesTable + ".guid)",
                        "notebook_str_grp"
                };
                // Groups by notebook guid rather than name, so two notebooks with the same name
                // still get separate sections.
                groupBy = notesTable + "."
                        + (isForLinkedNotebooks ? "linked_notebook_guid" : "notebook_guid");
                // Orders by name_string_group, then name_num_val, then the name under LOCALIZED
                // collation, with UNICODE collation ordering any names the LOCALIZED pass leaves
                // tied.
                sortBy = notebooksTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebooksTable + ".name_num_val ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE LOCALIZED ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE UNICODE ASC";
                break;
            }
            case BY_TITLE_AZ: {
                projectionColumns = new String[]{
                        "string_group",
                        "count(" + notesTable + ".guid)",
                        "notebook_str_grp"
                };
                groupBy = "string_group";
                // The UNICODE pass orders string_group values that the LOCALIZED pass leaves tied.
                sortBy = notesTable + ".string_group COLLATE LOCALIZED ASC, "
                        + notesTable + ".string_group COLLATE UNICODE ASC";
                break;
            }
            case BY_REMINDER_NOTEBOOK: {
                // Uses the same grouping and order as BY_NOTEBOOK_AZ.
                projectionColumns = new String[]{
                        "notebook_name",
                        "count(" + notesTable + ".guid)",
                        "notebook_str_grp"
                };
                groupBy = notesTable + "."
                        + (isForLinkedNotebooks ? "linked_notebook_guid" : "notebook_guid");
                sortBy = notebooksTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebooksTable + ".name_num_val ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE LOCALIZED ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE UNICODE ASC";
                break;
            }
            default: {
                return null;
            }
        }
        return new GroupByProjectionInfo(projectionColumns, sortBy, groupBy);
    }

    /**
     * Row-level ORDER BY; some cases use unqualified column names, which must resolve to a single
     * column in the caller's query.
     */
    public static String getSortString(NotesHelper.Sort criteria, boolean isForLinkedNotebooks) {
        String notesTable = isForLinkedNotebooks ? "linked_notes" : "notes";
        String notebooksTable = isForLinkedNotebooks ? "remote_notebooks" : "notebooks";

        String sqlSort;
        switch (criteria) {
            case BY_TITLE_AZ: {
                // Starts with the same string_group keys as the BY_TITLE_AZ group sort, so rows
                // line up under their section headers, then orders by title_num_val and title.
                sqlSort = notesTable + ".string_group COLLATE LOCALIZED ASC, "
                        + notesTable + ".string_group COLLATE UNICODE ASC, "
                        + notesTable + ".title_num_val ASC, "
                        + notesTable + ".title COLLATE LOCALIZED ASC";
                break;
            }
            case BY_REMINDER_NOTEBOOK: {
                // Orders by notebook keys, then task_date from newest to oldest, then by title.
                sqlSort = "name_string_group COLLATE LOCALIZED ASC, "
                        + "name_num_val ASC, "
                        + "notebook_name COLLATE LOCALIZED ASC, "
                        + "task_date DESC "
                        + ", title_num_val COLLATE LOCALIZED ASC, "
                        + "title COLLATE LOCALIZED ASC";
                break;
            }
            case BY_DATE_CREATED_19: {
                sqlSort = "created ASC ";
                break;
            }
            case BY_DATE_CREATED_91: {
                sqlSort = "created DESC ";
                break;
            }
            case BY_DATE_UPDATED_19: {
                sqlSort = "updated ASC ";
                break;
            }
            case BY_DATE_UPDATED_91: {
                sqlSort = "updated DESC ";
                break;
            }
            case BY_NOTEBOOK_AZ: {
                String notebookNameColumn = isForLinkedNotebooks ? "share_name" : "name";
                // Reuses the BY_NOTEBOOK_AZ group ordering so rows follow their notebook sections,
                // then orders within each notebook by string_group, title_num_val and title.
                sqlSort = notebooksTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebooksTable + ".name_num_val ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE LOCALIZED ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE UNICODE ASC, "
                        + notesTable + ".string_group COLLATE LOCALIZED ASC, "
                        + notesTable + ".title_num_val ASC, "
                        + notesTable + ".title COLLATE LOCALIZED ASC";
                break;
            }
            case BY_TASK_DUE_DATE_19: {
                // Earliest due date first; ties are broken by newest task_date, then by title.
                sqlSort = "task_due_date ASC "
                        + ", task_date DESC"
                        + ", title COLLATE LOCALIZED ASC";
                break;
            }
            case BY_TASK_DATE_19: {
                sqlSort = "task_date DESC"
                        + ", title COLLATE LOCALIZED ASC";
                break;
            }
            case BY_NOTE_SIZE: {
                // Largest notes first.
                sqlSort = "size DESC";
                break;
            }
            default: {
                // Any other Sort value gives a null sort.
                sqlSort = null;
                break;
            }
        }

        if (DEBUG) {
            LOGGER.debug("getSortString()::sortOrder=" + sqlSort); //$NON-NLS-1$
        }

        return sqlSort;
    }

    public static class GroupByProjectionInfo {

        public final String[] projection;
        public final String sortBy;
        public final String groupBy;

        public GroupByProjectionInfo(String[] projection, String sortBy, String groupBy) {
            this.projection = projection;
            this.sortBy = sortBy;
            this.groupBy = groupBy;
        }
    }
}
