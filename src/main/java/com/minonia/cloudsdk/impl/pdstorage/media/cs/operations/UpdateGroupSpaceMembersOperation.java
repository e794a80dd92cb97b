/*
 * Turns a list of member items into a members-update request for one group space, and turns the
 * reply into member items. For each item, executeOperation needs a uid and maps its permission to
 * a role string, then sends the whole batch in one call through the inherited mRestApi, keyed by
 * the group space id given at construction. processOperationResult converts whatever Members value
 * it is handed into items one by one, and does not read the items passed in.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApiJson;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Member;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Members;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UpdateGroupSpaceMembersOperation extends GroupSpaceJsonOperation<List<IPDMemberItem>, Members, List<IPDMemberItem>> {

    /**
     * Only this item's id is used, as the target of the update call.
     */
    private final IPDGroupspaceItem mGroupspaceItem;

    public UpdateGroupSpaceMembersOperation(Log logger, CloudAuthHelper cloudAuthHelper,
                                            CsApiJson csApiJson, IPDGroupspaceItem groupspaceItem) {
        super(logger, cloudAuthHelper, csApiJson);
        mGroupspaceItem = groupspaceItem;
    }

    @Override
    protected Members executeOperation(List<IPDMemberItem>... items) {
        Members members = new Members();
        // Only the first varargs element is read; an empty list still sends a request with no
        // members.
        for (IPDMemberItem item : items[0]) {
            Member member = new Member();
            member.uid = item.getUid();
            // An item with a null or empty uid ends the whole batch before any request is sent, so
            // no partial update goes out.
            if (TextUtils.isEmpty(member.uid)) {
                throw new IllegalArgumentException("Cannot update member " + member + " : missing uid");
            }
            // Only READWRITE becomes "contributor"; any other permission, including null, becomes
            // "viewer".
            member.permissions = item.getPermission() == EPDPermission.READWRITE ? "contributor" : "viewer";
            members.members.add(member);

        }

        return mRestApi.shareMembersUpdate(mGroupspaceItem.getId(), members);
    }

    @Override
    protected List<IPDMemberItem> processOperationResult(Members operationResult, List<IPDMemberItem>... items) {
        List<IPDMemberItem> result = new ArrayList<>();
        // The result keeps the order of the Members list it is given, one item per member.
        for (Member member : operationResult.members) {
            result.add(ModelToItemConverter.convertMember(member));
        }
        return result;
    }
}
