/*
 * Holds a contact group's guid, name and member contacts, all set once in the constructor and read
 * back through getters.
 */
package com.minonia.containers.contacts;

import java.util.List;

/**
 * A contact group: its guid, its name and the contacts in it.
 */
public class GroupData {

    private final String groupGuid;
    private final String groupName;
    private final List<ContactData> contactDataList;

    public GroupData(String groupGuid, String groupName, List<ContactData> contactDataList) {
        this.groupGuid = groupGuid;
        this.groupName = groupName;
        // The list is kept as passed, not copied, so later changes the caller makes to it show
        // through getContactDataList.
        this.contactDataList = contactDataList;
    }

    public String getGroupGuid() {
        return groupGuid;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<ContactData> getContactDataList() {
        return contactDataList;
    }
}
