/*
 * Parses one raw search keyword into a token plus negation and quoting flags, then renders it
 * either as a full-text match term or, when negated, as an exclusion subquery. The constructor
 * does all the parsing; the getters only read the fields it sets.
 */
package com.evernote.offlineSearch;

import com.evernote.util.SearchUtil;

public class KeywordSearchEntity implements SearchEntity {

    public String mToken = null;

    public boolean mIsNegated = false;

    public boolean mIsQuoted = false;

    public KeywordSearchEntity(String value) {

        // A leading minus marks exclusion and is stripped before quote detection, so -"abc" yields
        // negated true and quoted true; value must be non-null.
        if (value.startsWith("-")) {

            mIsNegated = true;

            value = value.substring(1);
        }

        // A lone quote character counts as quoted, since both checks match that same character.
        mIsQuoted = value.startsWith("\"") && value.endsWith("\"");

        mToken = SearchUtil.getCJKNormalisedKeywords(value).toString();

        // Unquoted terms containing CJK characters are wrapped in quotes and flagged quoted;
        // unquoted terms with an underscore are wrapped too, but mIsQuoted stays false.
        if (!mIsQuoted && SearchUtil.hasCJKChar(mToken)) {

            mToken = "\"" + mToken + "\"";

            mIsQuoted = true;

        } else if (!mIsQuoted && mToken.indexOf("_") != -1) {

            mToken = "\"" + mToken + "\"";
        }
    }

    @Override
    public StringBuilder getSQLQuery(boolean isDefaultSQLTable) {

        StringBuilder buffer = new StringBuilder("");

        if (isDefaultSQLTable) {

            if (mIsNegated) {

                buffer.append("-");
            }

            buffer.append(mToken);

        } else {

            // Outside the default table only negated terms produce SQL, selecting notes whose guid
            // has no keyword match; a non-negated term returns an empty builder.
            if (mIsNegated) {

                buffer.append("select ");

                buffer.append("note_guid");

                buffer.append(" from ");

                buffer.append("search_index");

                buffer.append(" where ");

                buffer.append("note_guid");

                buffer.append(" NOT IN (select ");

                buffer.append("note_guid");

                buffer.append(" from ");

                buffer.append("search_index");

                buffer.append(" where keywords match '");

                // single quotes are doubled so the token stays inside the SQL literal
                buffer.append(mToken.replace("'", "''"));

                buffer.append("')");
            }
        }
        return buffer;
    }

    @Override
    public String getSearchedWord() {

        return mToken;
    }

    @Override
    public String getToken() {

        return mToken;
    }

    @Override
    public boolean isNegated() {
        return mIsNegated;
    }

    @Override
    public boolean isQuoted() {
        return mIsQuoted;
    }
}
