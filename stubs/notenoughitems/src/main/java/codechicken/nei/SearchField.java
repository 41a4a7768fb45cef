// Stand-in for NEI's codechicken.nei.SearchField: the item panel's search text as a pattern.
package codechicken.nei;

import java.util.regex.Pattern;

public final class SearchField {
    private SearchField() {}

    /** The pattern item names are matched with; null for an empty search. */
    public static Pattern getPattern(String search) {
        return search.isEmpty() ? null : Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
    }
}
