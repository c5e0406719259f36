// Stand-in for the account SDK's account entity (com.heytap.usercenter.accountsdk.model.IpcAccountEntity,
// not available): the account data the SDK hands over IPC. The code here only passes it around.
package com.heytap.usercenter.accountsdk.model;

public class IpcAccountEntity {
}
