/*
 * Stores purchase records in a Firebase Realtime Database under "purchaseToken/<uid>" and reads
 * them back as PurchaseData lists. Writes always go to the default app's database, with one node
 * per app and SKU. Reads use either the default database or a separately named FirebaseApp's
 * database, chosen by the setup value. Each read turns every stored child node into a PurchaseData
 * and hands the list to a PurchasedItemsListener. The listener is called once per read: with the
 * parsed list, or with an empty list on a read failure or when no user id is available.
 */
package com.cytelix.sevenminuteworkout.sharesubscription.database;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cytelix.sevenminuteworkout.iap.utils.Purchase;
import com.cytelix.sevenminuteworkout.sharesubscription.Constants;
import com.cytelix.sevenminuteworkout.sharesubscription.PurchaseData;
import com.cytelix.sevenminuteworkout.utils.LogService;

import java.util.ArrayList;

public class FirebaseSubscriptionDatabaseManager {
    private static final String TAG = "FirebaseSubscriptionDatabaseManager";

    /**
     * Any setup value other than CURRENT_APP_SETUP uses the FirebaseApp registered under
     * RUNNING_APPS_DATABASE_NAME. That app must already be initialized, or FirebaseApp.getInstance
     * throws IllegalStateException.
     */
    private static DatabaseReference getDatabaseReference(int currentSetup, String firebaseUserId){
        DatabaseReference reference;
        if (currentSetup == Constants.CURRENT_APP_SETUP) {
            reference = FirebaseDatabase.getInstance().getReference("purchaseToken").child(firebaseUserId);
        } else {
            FirebaseApp firebaseApp = FirebaseApp.getInstance(Constants.RUNNING_APPS_DATABASE_NAME);
            reference = FirebaseDatabase.getInstance(firebaseApp).getReference("purchaseToken").child(firebaseUserId);
        }
        return reference;
    }

    public static void getPurchasedTokens(int currentSetup, final PurchasedItemsListener purchasedItemsListener){
        // getUid returns null when no user is signed in.
        String firebaseUserId = FirebaseAuth.getInstance().getUid();

        // The running apps setup always reads a fixed user's tokens
        if (currentSetup == Constants.RUNNING_APPS_SETUP) {
            firebaseUserId = "FIXED_USER_UID_PLACEHOLDER";
        }

        // Without a user id the listener gets an empty list straight away, on the calling thread,
        // before this method returns.
        if(firebaseUserId != null) {
            DatabaseReference reference = getDatabaseReference(currentSetup, firebaseUserId);

            // A single-value listener reads the node once and is then removed, so later changes
            // are not delivered.
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<PurchaseData> purchaseDataList = new ArrayList<>();

                    // Each child is one purchase node, such as
                    // "com_cytelix_sevenminuteworkout_pro_monthly"; an empty or missing user node
                    // yields an empty list.
                    for (DataSnapshot storedPurchases : dataSnapshot.getChildren()) {
                        PurchaseData purchaseData = buildPurchaseData(storedPurchases);
                        purchaseDataList.add(purchaseData);
                    }

                    purchasedItemsListener.onPurchasedItemsPrepared(purchaseDataList);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    LogService.Log(TAG, "Failed to read value:" + error.toException());

                    // Failure yields the same empty list as "no purchases", so callers cannot tell
                    // the two apart.
                    purchasedItemsListener.onPurchasedItemsPrepared(new ArrayList<>());
                }
            });
        } else {
            purchasedItemsListener.onPurchasedItemsPrepared(new ArrayList<>());
        }
    }

    /**
     * Copies only the three known keys into the result; any other key is ignored. A field missing
     * from the snapshot keeps whatever value PurchaseData's no-arg constructor gives it.
     */
    private static PurchaseData buildPurchaseData(DataSnapshot purchaseDataSnapshot) {
        PurchaseData purchaseData = new PurchaseData();

        for (DataSnapshot storedData : purchaseDataSnapshot.getChildren()) {
            if (storedData.getKey() != null) {
                switch (storedData.getKey()) {
                    case "appId":
                        purchaseData.setAppId( getDataItemValue(storedData) );
                        break;

                    case "purchasedItemId":
                        purchaseData.setPurchasedItemId( getDataItemValue(storedData) );
                        break;

                    case "purchasedItemToken":
                        purchaseData.setPurchasedItemToken( getDataItemValue(storedData) );
                        break;
                }
            }
        }

        return purchaseData;
    }

    /**
     * A null value becomes "". A non-string value is turned into text with toString, so a stored
     * number 5 becomes "5".
     */
    private static String getDataItemValue(DataSnapshot dataItem) {
        if (dataItem.getValue() != null) {
            return dataItem.getValue().toString();
        } else {
            return "";
        }
    }

    public static void addNewPurchaseToken(final Purchase purchase){
        // The app id is the fixed package string, so the node name below always starts with it.
        PurchaseData purchaseData = new PurchaseData("com.cytelix.sevenminuteworkout", purchase.getSku(), purchase.getToken());
        String firebaseUserId = FirebaseAuth.getInstance().getUid();
        // Firebase keys can't contain '.', so dots become '_'. For example, SKU "pro.monthly"
        // gives "com_cytelix_sevenminuteworkout_pro_monthly". There is one node per app and SKU,
        // so buying the same SKU again overwrites the earlier token.
        String nodeName = (purchaseData.getAppId() + "_" + purchaseData.getPurchasedItemId()).replace(".", "_");

        // With no signed-in user nothing is written and the purchase is only logged.
        if (firebaseUserId != null) {
            DatabaseReference reference = getDatabaseReference(Constants.CURRENT_APP_SETUP, firebaseUserId);
            // setValue is asynchronous, so the log line below runs before the write is confirmed.
            // A failed write is not reported here.
            reference.child(nodeName).setValue(purchaseData);

            LogService.Log(TAG, "Purchase data added " + purchaseData.toString());
        } else {
            LogService.Log(TAG, "Purchase data - user not logged in ");
        }
    }

    /**
     * Receives the result of getPurchasedTokens: an empty list on failure, never null.
     */
    public interface PurchasedItemsListener{
        void onPurchasedItemsPrepared(ArrayList<PurchaseData> purchaseDataList);
    }
}
