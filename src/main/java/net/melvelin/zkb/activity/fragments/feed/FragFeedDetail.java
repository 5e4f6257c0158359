/*
 * Declares an empty class with no fields or methods.
 */
package net.melvelin.zkb.activity.fragments.feed;

public class FragFeedDetail {
}
