/*
 * Maps DV element names to the model classes used for them, and gives each instance the DV
 * namespace. The constructor writes the inherited _namespace field. getPropertyInfo fills a
 * caller-supplied PropertyInfo for a known element name: it copies the name, sets a fully
 * qualified class name as the type string, and marks the entry as an element. Names it does not
 * know leave the PropertyInfo untouched.
 */
package com.bridato.lcc.dv.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

/**
 * Base model type for the DV XML namespace; it maps element names to the model type names used
 * when reading or writing them.
 */
public class DVObject extends LCCObject {

    /**
     * The value is assigned to the inherited _namespace field. Each instance therefore has this
     * namespace from construction on, unless later code reassigns the field.
     */
    public DVObject() {
        // Every instance carries the DV namespace, which matches the xmlns written into the
        // request bodies in AttachDVFileOperation.
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Finds the entry by calling equals on each string literal in turn, stopping at the first
     * match. A null property matches nothing and throws nothing. Matching is case-sensitive, so
     * "UserAuth" also matches nothing. This method does not call the LCCObject version, so for an
     * unmatched name the caller sees whatever values info held before the call. info must be
     * non-null whenever the name matches.
     */
    @Override
    public void getPropertyInfo(String property, PropertyInfo info) {
        // Each branch writes info.name equal to the key it matched, so a caller can read the name
        // back unchanged.
        if ("userAuth".equals(property)) {
            info.name = "userAuth";
            // The type names point to the com.bridato.lcc.dv.model package, not to this package. A
            // rename there must be mirrored here, because the link is only a string.
            info.type = "com.bridato.lcc.dv.model.UserAuth";
            // Every entry sets the same flag value. When adding an element, copy the value from
            // the entries beside it.
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("comment".equals(property)) {
            // The match is exact, so "comments" fails this test and falls through to its own
            // branch below. Singular and plural names never share a branch.
            info.name = "comment";
            info.type = "com.bridato.lcc.dv.model.Comment";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("comments".equals(property)) {
            info.name = "comments";
            info.type = "com.bridato.lcc.dv.model.Comments";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("contents".equals(property)) {
            info.name = "contents";
            info.type = "com.bridato.lcc.dv.model.Contents";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("content".equals(property)) {
            info.name = "content";
            info.type = "com.bridato.lcc.dv.model.Content";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("file".equals(property)) {
            // Example: getPropertyInfo("files", info) fails the "file" test here, then sets
            // info.type to the Files class in the next branch.
            info.name = "file";
            info.type = "com.bridato.lcc.dv.model.File";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("files".equals(property)) {
            info.name = "files";
            info.type = "com.bridato.lcc.dv.model.Files";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("trashCan".equals(property)) {
            info.name = "trashCan";
            info.type = "com.bridato.lcc.dv.model.TrashCan";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("nodeCollection".equals(property)) {
            // Only the type string is set here; the class is resolved by name, wherever the
            // serialization layer does that, not through a compile-time reference.
            info.name = "nodeCollection";
            info.type = "com.bridato.lcc.dv.model.NodeCollection";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("contentChallengeResponses".equals(property)) {
            info.name = "contentChallengeResponses";
            info.type = "com.bridato.lcc.dv.model.ContentChallengeResponses";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("folder".equals(property)) {
            info.name = "folder";
            info.type = "com.bridato.lcc.dv.model.Folder";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("snapshots".equals(property)) {
            info.name = "snapshots";
            info.type = "com.bridato.lcc.dv.model.Snapshots";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("snapshotDescription".equals(property)) {
            info.name = "snapshotDescription";
            info.type = "com.bridato.lcc.dv.model.SnapshotDescription";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("snapshot".equals(property)) {
            info.name = "snapshot";
            info.type = "com.bridato.lcc.dv.model.Snapshot";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("searchResults".equals(property)) {
            info.name = "searchResults";
            info.type = "com.bridato.lcc.dv.model.SearchResults";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("summaryResults".equals(property)) {
            info.name = "summaryResults";
            info.type = "com.bridato.lcc.dv.model.SummaryResults";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("summaryResult".equals(property)) {
            info.name = "summaryResult";
            info.type = "com.bridato.lcc.dv.model.SummaryResult";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("bulkSearchResults".equals(property)) {
            info.name = "bulkSearchResults";
            info.type = "com.bridato.lcc.dv.model.BulkSearchResults";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("bulkSearchResult".equals(property)) {
            info.name = "bulkSearchResult";
            info.type = "com.bridato.lcc.dv.model.BulkSearchResult";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("repository".equals(property)) {
            info.name = "repository";
            info.type = "com.bridato.lcc.dv.model.Repository";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("repositories".equals(property)) {
            info.name = "repositories";
            info.type = "com.bridato.lcc.dv.model.Repositories";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("user".equals(property)) {
            info.name = "user";
            info.type = "com.bridato.lcc.dv.model.User";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("users".equals(property)) {
            info.name = "users";
            info.type = "com.bridato.lcc.dv.model.Users";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("versions".equals(property)) {
            info.name = "versions";
            info.type = "com.bridato.lcc.dv.model.Versions";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("usage".equals(property)) {
            info.name = "usage";
            info.type = "com.bridato.lcc.dv.model.Usage";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("usageReport".equals(property)) {
            info.name = "usageReport";
            info.type = "com.bridato.lcc.dv.model.UsageReport";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("errors".equals(property)) {
            info.name = "errors";
            info.type = "com.bridato.lcc.dv.model.Errors";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("job".equals(property)) {
            info.name = "job";
            info.type = "com.bridato.lcc.dv.model.Job";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("commands".equals(property)) {
            info.name = "commands";
            info.type = "com.bridato.lcc.dv.model.Commands";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("storeFile".equals(property)) {
            info.name = "storeFile";
            info.type = "com.bridato.lcc.dv.model.StoreFile";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("storeFolder".equals(property)) {
            info.name = "storeFolder";
            info.type = "com.bridato.lcc.dv.model.StoreFolder";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("delete".equals(property)) {
            info.name = "delete";
            info.type = "com.bridato.lcc.dv.model.Delete";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("tracks".equals(property)) {
            info.name = "tracks";
            info.type = "com.bridato.lcc.dv.model.Tracks";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("searchSuggestions".equals(property)) {
            info.name = "searchSuggestions";
            info.type = "com.bridato.lcc.dv.model.SearchSuggestions";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("searchSuggestion".equals(property)) {
            // To add an element, add another else-if branch that sets all three fields. If a name
            // appeared twice, only the first branch would ever run, because the chain stops at the
            // first match.
            info.name = "searchSuggestion";
            info.type = "com.bridato.lcc.dv.model.SearchSuggestion";
            // There is no final else, so an unknown name falls out of the chain and the method
            // returns without writing to info.
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        }
    }
}
