package app.collections;

/** Base of CollectionUtils; holds nothing of its own. */
public abstract class CollectionUtilsBase {}
