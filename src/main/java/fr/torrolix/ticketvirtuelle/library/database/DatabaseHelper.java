/*
 * An ORMLite open helper for the app's single SQLite file that hands out cached DAOs, builds and
 * upgrades the schema, and copies ticket data from an older database into this one. getInstance
 * shares one helper. Each DAO getter creates its RuntimeExceptionDao on first call and keeps it in
 * a field. onCreate builds every table and onUpgrade either rebuilds everything or applies
 * numbered patches in order. migrateFrom15 runs once per Firebase uid: it copies validatedticket
 * rows with their ticketinfo children and myticket rows with their productmytickets children from
 * Ticket15ToMigrate, then moves leftover rows from the old uid to the new one.
 */
package fr.torrolix.ticketvirtuelle.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.auth.FirebaseUser;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fr.torrolix.ticketvirtuelle.library.R;
import fr.torrolix.ticketvirtuelle.library.TicketVirtuelLibraryApplication;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;
import fr.torrolix.ticketvirtuelle.library.models.DocumentType;
import fr.torrolix.ticketvirtuelle.library.models.MyCard;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.Configuration;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.Network;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.NetworkLocation;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.NetworkResponse;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.Product;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.Response;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Fields;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Products;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Values;
import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.Status;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserParent;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TicketInfo;

import java.sql.SQLException;
import java.util.Set;

import timber.log.Timber;

/**
 * Database helper class used to manage the creation and upgrading of your database.
 * This class also usually provides the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	// name of the database file for your application
	public static final String DATABASE_NAME = "ticketvirtuelleGrandLac.db";
	public static final String Lock = "dblock";
	private static final String TAG = "DatabaseHelper";

	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 34;

	/**
	 * Preference key of a string set holding the Firebase uids whose migration has already
	 * started. isMigrationDoneForUserByUID reads it, and migrateFrom15 adds the uid before copying
	 * anything.
	 */
	public static final String MIGRATED_FROM_15_USERS = "migration1516users";
	/**
	 * Taken from the constructor's ctx and used only to add uids to the migrated set. The read in
	 * isMigrationDoneForUserByUID goes through the application context instead.
	 */
	private PreferenceTicketHelper preferences;

	/**
	 * Assigned once by getInstance. closeDB does not reset it, so later getInstance calls return
	 * this same helper object.
	 */
	private static DatabaseHelper instance;


	/**
	 * Every DAO field starts null and is filled by its getter on first use. Several fields serve
	 * the same entity class and so the same table: the two Network fields, the two UserDocument
	 * fields, the two ShopItem fields, the two ProductType fields, and the two 1.6 Product fields
	 * (ProductShopItemDao1_6 and productDao1_6).
	 */
	private RuntimeExceptionDao<Network, Integer> networkReponseDaoa = null;

	private RuntimeExceptionDao<ShopType, Integer> shopTypeIntegerRuntimeExceptionDao =null;
	private RuntimeExceptionDao<Response, Integer> responsesDaoa = null;
	private RuntimeExceptionDao<Network, Integer> networkDaoa = null;
	private RuntimeExceptionDao<Configuration, Integer> configurationDao = null;
	private RuntimeExceptionDao<NetworkLocation, Integer> networkLocationDao = null;
	private RuntimeExceptionDao<Product, Integer> productNetworkResponse = null;
	private RuntimeExceptionDao<User, Integer> userDao = null;
	private RuntimeExceptionDao<Status, Integer> statusDao = null;
	private RuntimeExceptionDao<DocumentType, Integer> documentsTypeDao = null;
	private RuntimeExceptionDao<UserDocument, Integer> documentDao = null;
	private RuntimeExceptionDao<UserDocument, Integer> userDocumentDao = null;
	private RuntimeExceptionDao<UserAddress, Integer> userAdresseDao = null;
	private RuntimeExceptionDao<UserParent, Integer> userParentDao = null;
	private RuntimeExceptionDao<EXTRA, Integer> bankCardInfosDao = null;
	private RuntimeExceptionDao<MyCard, Integer> myCard = null;
	private RuntimeExceptionDao<fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product, Integer> ProductShopItemDao = null;
	private RuntimeExceptionDao<ShopItem, Integer> shopItemDao = null;
	private RuntimeExceptionDao<PanierItem, Integer> panierItemDao = null;
	private RuntimeExceptionDao<ProductType, Integer> productTypeDao = null;
	private RuntimeExceptionDao<ProductMyTickets, Integer> productMyTicketsDao = null;
	private RuntimeExceptionDao<TorrolixTicket, Integer> torrolixTickeTdao = null;
	private RuntimeExceptionDao<TicketInfo, Integer> ticketsInfoDao = null;

	// les nouvelles classes data de l\'api 1.6
	private RuntimeExceptionDao<ProductType, Integer> productTypeDao1_6 = null;
	private RuntimeExceptionDao<ShopItem, Integer> shopItemDao1_6 = null;
	private RuntimeExceptionDao<fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product, Integer> ProductShopItemDao1_6 = null;
	private RuntimeExceptionDao<Fields, Integer> fieldsDao1_6 = null;
	private RuntimeExceptionDao<Products, Integer> productsDao1_6 = null;
	private RuntimeExceptionDao<fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product, Integer> productDao1_6 = null;
	private RuntimeExceptionDao<Values, Integer> valuesDao1_6 = null;








	/**
	 * Kept from the constructor; besides that, only the preferences lookup uses it.
	 */
	private Context ctx;

	/**
	 * The application instance, not ctx, is handed to SQLiteOpenHelper together with the file
	 * name, a null cursor factory and the version. The raw resource is ORMLite's table-config
	 * file. No database is opened here: onCreate or onUpgrade runs on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public DatabaseHelper(Context ctx ) {
		super(TicketVirtuelLibraryApplication.getInstance(),
				DATABASE_NAME,  null, DATABASE_VERSION, R.raw.ticketvirtuelle_db_config);
		this.ctx = ctx;
		preferences = PreferenceTicketHelper.getInstance(ctx);
	}



	/**
	 * Synchronized so that two threads cannot both build a helper. Only the first caller's ctx is
	 * used; the ctx passed in later calls is ignored.
	 */
	public synchronized static DatabaseHelper getInstance(Context ctx) {
		if (instance == null) instance = new DatabaseHelper(ctx);
		return instance;
	}

	/**
	 * Does nothing if getInstance was never called.
	 */
	public static void closeDB(){
		if(instance != null)
			instance.close();
	}


	
	/**
	 * Every DAO getter below has this shape: if the field is null, fetch a DAO for the entity
	 * class from ORMLite, store it, and return the stored DAO. RuntimeExceptionDao rethrows
	 * SQLException as an unchecked RuntimeException, so callers need no checked handling.
	 */
	public RuntimeExceptionDao<TicketInfo, Integer> getIcketInfoDa() {
		if(ticketsInfoDao  == null){
			ticketsInfoDao = getRuntimeExceptionDao(TicketInfo.class);
		}
		return ticketsInfoDao;
	}

	
	public RuntimeExceptionDao<TorrolixTicket, Integer> getTorrolixTickeDao() {
		if(torrolixTickeTdao == null){
			torrolixTickeTdao = getRuntimeExceptionDao(TorrolixTicket.class);
		}
		return torrolixTickeTdao;
	}



	public RuntimeExceptionDao<fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product, Integer> getProductShopItemDao1_6() {
		if(ProductShopItemDao1_6 ==null)
			ProductShopItemDao1_6 = getRuntimeExceptionDao(fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product.class);
		return ProductShopItemDao1_6;
	}

	public RuntimeExceptionDao<Fields, Integer> getFieldsDao1_6() {
		if(fieldsDao1_6 ==null)
			fieldsDao1_6 = getRuntimeExceptionDao(Fields.class);
		return fieldsDao1_6;
	}

	public RuntimeExceptionDao<Values, Integer> getValuesDao1_6() {
		if(valuesDao1_6 ==null)
			valuesDao1_6 = getRuntimeExceptionDao(Values.class);
		return valuesDao1_6;
	}


	public RuntimeExceptionDao<Products, Integer> getProductsDao1_6() {
		if(productsDao1_6 ==null)
			productsDao1_6 = getRuntimeExceptionDao(Products.class);
		return productsDao1_6;
	}



	public RuntimeExceptionDao<fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product, Integer> getProductDao1_6() {
		if(productDao1_6 ==null)
			productDao1_6 = getRuntimeExceptionDao(fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product.class);
		return productDao1_6;
	}


	public RuntimeExceptionDao<ShopItem, Integer> getShopItemDao1_6() {
		if(shopItemDao1_6 ==null)
			shopItemDao1_6 = getRuntimeExceptionDao(ShopItem.class);
		return shopItemDao1_6;
	}


	public RuntimeExceptionDao<ProductType, Integer> getProductTypeDao1_6() {
		if(productTypeDao1_6 ==null)
			productTypeDao1_6 = getRuntimeExceptionDao(ProductType.class);
		return productTypeDao1_6;
	}


	public RuntimeExceptionDao<ProductMyTickets, Integer> getProductMyTicketDao() {
		if(productMyTicketsDao ==null){
			productMyTicketsDao = getRuntimeExceptionDao(ProductMyTickets.class);
		}

		return productMyTicketsDao;
	}
	
	public RuntimeExceptionDao<ShopItem, Integer> getShopItemDao() {
		if(shopItemDao==null)
			shopItemDao = getRuntimeExceptionDao(ShopItem.class);
		
		return shopItemDao;
	}

	
	public RuntimeExceptionDao<PanierItem, Integer> getPanierItemDao() {
		if(panierItemDao==null)
			panierItemDao = getRuntimeExceptionDao(PanierItem.class);
		
		return panierItemDao;
	}

	
	public RuntimeExceptionDao<MyCard, Integer> getMyCardDao() {
		if(myCard==null)
			myCard = getRuntimeExceptionDao(MyCard.class);
		
		return myCard;
	}

	
	public RuntimeExceptionDao<ProductType, Integer> getProductTypeDao() {
		if(productTypeDao==null)
			productTypeDao = getRuntimeExceptionDao(ProductType.class);
		
		return productTypeDao;
	}
	
	public RuntimeExceptionDao<User, Integer> getUserDao() {
		if(userDao==null)
			userDao = getRuntimeExceptionDao(User.class);
		
		return userDao;
	}
	
	public RuntimeExceptionDao<Status, Integer> getStatusDao() {
		if(statusDao==null)
			statusDao = getRuntimeExceptionDao(Status.class);
		
		return statusDao;
	}
	
	public RuntimeExceptionDao<UserAddress, Integer> getUserAdresseDao() {
		if(userAdresseDao==null)
			userAdresseDao = getRuntimeExceptionDao(UserAddress.class);
		
		return userAdresseDao;
	}
	
	public RuntimeExceptionDao<UserDocument, Integer> getUserDocumentDao() {
		if(userDocumentDao==null)
			userDocumentDao = getRuntimeExceptionDao(UserDocument.class);

		return userDocumentDao;
	}
	
	public RuntimeExceptionDao<UserParent, Integer> getUserParentDao() {
		if(userParentDao==null)
			userParentDao = getRuntimeExceptionDao(UserParent.class);
		
		return userParentDao;
	}

	
	/**
	 * Returns the DAO for EXTRA. clearDatabaseData empties this table along with the other user
	 * tables.
	 */
	public RuntimeExceptionDao<EXTRA, Integer> getbankCardInfosDao() {
		if(bankCardInfosDao==null)
			bankCardInfosDao = getRuntimeExceptionDao(EXTRA.class);

		return bankCardInfosDao;
	}

	
	public RuntimeExceptionDao<Network, Integer> getNetworkReponseDaoa() {
		if(networkReponseDaoa==null)
			networkReponseDaoa = getRuntimeExceptionDao(Network.class);

		return networkReponseDaoa;
	}


	/**
	 * Despite its name, this returns the DAO for ShopType.
	 */
	public RuntimeExceptionDao<ShopType, Integer> getMyTicketDao() {
		if(shopTypeIntegerRuntimeExceptionDao==null)
			shopTypeIntegerRuntimeExceptionDao = getRuntimeExceptionDao(ShopType.class);

		return shopTypeIntegerRuntimeExceptionDao;
	}


	public RuntimeExceptionDao<Response, Integer> getResponsesDaoa() {
		if(responsesDaoa==null)
			responsesDaoa = getRuntimeExceptionDao(Response.class);

		return responsesDaoa;
	}

	
	/**
	 * Same entity as getNetworkReponseDaoa, but cached in a separate field.
	 */
	public RuntimeExceptionDao<Network, Integer> getNetworkDao() {
		if(networkDaoa==null)
			networkDaoa = getRuntimeExceptionDao(Network.class);
		return networkDaoa;
	}

	
	public RuntimeExceptionDao<Configuration, Integer> getConfigurationDao() {
		if(configurationDao==null)
			configurationDao = getRuntimeExceptionDao(Configuration.class);
		return configurationDao;
	}

	
	public RuntimeExceptionDao<DocumentType, Integer> getDocumentsTypeDao() {
		if(documentsTypeDao==null)
			documentsTypeDao = getRuntimeExceptionDao(DocumentType.class);	
		return documentsTypeDao;
	}
	
	/**
	 * Same entity class as getUserDocumentDao, cached separately.
	 */
	public RuntimeExceptionDao<UserDocument, Integer> getDocumentDao() {
		if(documentDao==null)
			documentDao = getRuntimeExceptionDao(UserDocument.class);
		return documentDao;
	}


	public RuntimeExceptionDao<NetworkLocation, Integer> getNetworkLocationDao() {
		if(networkLocationDao==null)
			networkLocationDao = getRuntimeExceptionDao(NetworkLocation.class);	
		return networkLocationDao;
	}
	
	public RuntimeExceptionDao<Product, Integer> getProductNetworkResponse() {
		if(productNetworkResponse==null)
			productNetworkResponse = getRuntimeExceptionDao(Product.class);
		return productNetworkResponse;
	}

	
	/**
	 * Called by SQLiteOpenHelper when the database file is new, and by onUpgrade after dropAllTabl
	 * when the stored version is below 25. createTableIfNotExists makes repeated runs harmless. If
	 * any call throws SQLException, the tables after it are not created and the error is only
	 * logged.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, NetworkResponse.class);
			TableUtils.createTableIfNotExists(connectionSource, Response.class);
			TableUtils.createTableIfNotExists(connectionSource, Network.class);
			TableUtils.createTableIfNotExists(connectionSource, Configuration.class);
			TableUtils.createTableIfNotExists(connectionSource, NetworkLocation.class);
			TableUtils.createTableIfNotExists(connectionSource, Product.class);
			TableUtils.createTableIfNotExists(connectionSource, User.class);
			TableUtils.createTableIfNotExists(connectionSource, Status.class);
			TableUtils.createTableIfNotExists(connectionSource, UserParent.class);
			TableUtils.createTableIfNotExists(connectionSource, UserAddress.class);
			TableUtils.createTableIfNotExists(connectionSource, ProductType.class);
			TableUtils.createTableIfNotExists(connectionSource, ShopItem.class);
			TableUtils.createTableIfNotExists(connectionSource, PanierItem.class);
			TableUtils.createTableIfNotExists(connectionSource, ShopType.class);
			TableUtils.createTableIfNotExists(connectionSource, ProductMyTickets.class);
			TableUtils.createTableIfNotExists(connectionSource, MyCard.class);
			TableUtils.createTableIfNotExists(connectionSource, TorrolixTicket.class);
			TableUtils.createTableIfNotExists(connectionSource, TicketInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, DocumentType.class);
			TableUtils.createTableIfNotExists(connectionSource, UserDocument.class);
			TableUtils.createTableIfNotExists(connectionSource, EXTRA.class);


			// These are the API 1.6 model classes; the Product here is a different class from the
			// networkresponse Product above. ProductType and ShopItem were already created a few
			// lines earlier, so those two calls do nothing.
			TableUtils.createTableIfNotExists(connectionSource, Fields.class);
			TableUtils.createTableIfNotExists(connectionSource, fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product.class);
			TableUtils.createTableIfNotExists(connectionSource, Products.class);
			TableUtils.createTableIfNotExists(connectionSource, ProductType.class);
			TableUtils.createTableIfNotExists(connectionSource, ShopItem.class);
			TableUtils.createTableIfNotExists(connectionSource, Values.class);

		} catch (SQLException e) {
			TicketLogger.e(TAG, e);
		}
	}


	/**
	 * A missing preference set (null) counts as not migrated. The uid must match a stored entry
	 * exactly.
	 */
	private boolean isMigrationDoneForUserByUID(String uid) {
		Set<String> migratedUsers = PreferenceTicketHelper.getInstance(TicketVirtuelLibraryApplication.getContext()).getStringSetPreference(MIGRATED_FROM_15_USERS);
		if (migratedUsers == null) return false;
		return migratedUsers.contains(uid);
	}

	/**
	 * Requires a signed-in Firebase user with a non-null uid. The source database is opened before
	 * isDatabase15Created is read. The uid is recorded before any copying, so a failed or
	 * interrupted copy is not retried for that uid. In the private overload, currentUserId becomes
	 * newFirebaseUid and the current Firebase uid becomes oldFirebaseUid. Example: rows owned by
	 * Firebase uid "F" end up owned by currentUserId "C". The method is synchronized on the
	 * helper, so two calls cannot interleave.
	 */
	public synchronized void migrateFrom15(final String currentUserId) {

		FirebaseUser currentUser = DataHelper.getCurrentUser();
		if (currentUser == null) return;
		String currentFirebaseUid = currentUser.getUid();
		if (currentFirebaseUid == null) return;

		Ticket15ToMigrate sd15 = Ticket15ToMigrate.getInstance(TicketVirtuelLibraryApplication.getContext());
		sd15.getReadableDatabase();
		if (isMigrationDoneForUserByUID(currentFirebaseUid) || sd15.isDatabase15Created()) return;

		// Written before the copy starts, so this run counts as done even if a step below fails.
		this.preferences.addToStringSetPreference(MIGRATED_FROM_15_USERS, currentFirebaseUid);
		SQLiteDatabase targetDatabase = getWritableDatabase();

		this.migrateFrom15(sd15, targetDatabase, currentUserId, currentFirebaseUid);

	}


	/**
	 * Order matters. Validated tickets are copied first, each with its ticketinfo rows, then
	 * myticket rows with their products. Last, target rows still carrying the old uid are moved to
	 * the new uid. Each step catches and logs its own exceptions, so a failure in one step does
	 * not stop the next ones or the final close.
	 */
	private void migrateFrom15(Ticket15ToMigrate sd15, SQLiteDatabase targetDatabase, String newFirebaseUid, String oldFirebaseUid) {
		SQLiteDatabase srcDatabase = sd15.getReadableDatabase();
		migrateValidatedticket(srcDatabase, targetDatabase, oldFirebaseUid, newFirebaseUid);
		migrateMyTicket(srcDatabase, targetDatabase);
		patchPreviouslyMigratedValidatedTickets(targetDatabase, oldFirebaseUid, newFirebaseUid);
		sd15.close();
	}

	/**
	 * Walks every source validatedticket row and keeps only those whose userId equals
	 * oldFirebaseUid. A null userId never matches. For each kept row, it skips the row if the
	 * target already has that ticketId, copies the listed columns, sets the new uid, inserts the
	 * row, and then copies the row's ticketinfo children. A single exception ends the whole loop,
	 * because the try wraps it.
	 */
	private void migrateValidatedticket(SQLiteDatabase srcDatabase, SQLiteDatabase targetDatabase, String oldFirebaseUid, String newFirebaseUid) {
		Cursor ctp;
		ContentValues v ;


		Cursor cursor = null;
		try {
			cursor = srcDatabase.rawQuery("SELECT * FROM " + "`validatedticket`", null);
			while (cursor.moveToNext()){
				String userId = cursor.getString(cursor.getColumnIndex("userId"));
				if (oldFirebaseUid.equals(userId)) {
					String ticketId = cursor.getString(cursor.getColumnIndex("ticketId"));

					// LIKE with a bound argument matches ASCII text case-insensitively and treats
					// % and _ in a ticketId as wildcards. Any target row that matches causes the
					// source row to be skipped, which keeps reruns from inserting duplicates.
					String whereClause = "SELECT * FROM `validatedticket` WHERE ticketId LIKE ? ";
					ctp = targetDatabase.rawQuery(whereClause, new String[]{String.valueOf(ticketId)});

					if (ctp.moveToNext()) {
						ctp.close();
						continue;
					} else {
						ctp.close();
					}

					// Only these columns are carried over. The target assigns a fresh
					// id_databalse, and target columns not listed here get their defaults.
					v=new ContentValues();

					addIntInsertValue(cursor, v, "productId", "productId");
					addStringInsertValue(cursor, v, "mColorString", "mColorString");
					addStringInsertValue(cursor, v, "mTitleOfTicket", "mTitleOfTicket");
					addStringInsertValue(cursor, v, "networkId", "networkId");
					addStringInsertValue(cursor, v, "signature", "signature");
					addStringInsertValue(cursor, v, "remainingPunches", "remainingPunches");
					addStringInsertValue(cursor, v, "ticketId", "ticketId");
					// Replaces the copied owner with the new uid. No addStringInsertValue call
					// copies userId, so this is the only value the column gets.
					v.put("userId", newFirebaseUid);

					// insert la premi√®re partie dans notre base
					int validId = cursor.getInt(cursor.getColumnIndex("id_databalse"));
					long newValidId = targetDatabase.insert("`validatedticket`", null, v);
					// et la second recuperer dans la premiere

					migrateTicketInfo(srcDatabase, targetDatabase, validId, newValidId);
				} else {
					// Logged once for every source row owned by another user.
					TicketLogger.d(TAG, "no tickets for user with uid(" + userId + ") to migrated");
				}
			}
		}catch (Exception e){
			TicketLogger.e(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}

	}

	/**
	 * Moves target validatedticket rows from oldFirebaseUid to newFirebaseUid, one UPDATE per row
	 * keyed by its integer id_databalse. Rows inserted by migrateValidatedticket in this run
	 * already carry the new uid, so only rows written under the old uid at another time change
	 * here.
	 */
	private void patchPreviouslyMigratedValidatedTickets(SQLiteDatabase targetDatabase, String oldFirebaseUid, String newFirebaseUid) {
		Cursor cursor2 = null;
		ContentValues v2;
		try {
			String whereClause = "SELECT * FROM `validatedticket` WHERE userId LIKE ? ";
			cursor2= targetDatabase.rawQuery(whereClause, new String[]{String.valueOf(oldFirebaseUid)});
			while (cursor2.moveToNext()) {
				int validId = cursor2.getInt(cursor2.getColumnIndex("id_databalse"));

				v2 =new ContentValues();
				v2.put("userId", newFirebaseUid);
				String whereArgs = "id_databalse = "+ validId;
				targetDatabase.update("`validatedticket`", v2 , whereArgs, null);

			}
		}catch (Exception e){
			TicketLogger.e(TAG, e);
		} finally {
			if (cursor2 != null) cursor2.close();
		}
	}


	/**
	 * Copies an integer column only when the source cursor has it. If the column is missing, the
	 * key is left out of the ContentValues and the inserted row gets the column default; the gap
	 * is only logged.
	 */
	private void addIntInsertValue(Cursor cursor, ContentValues v, String columnName, String destName){
		int colIndex = cursor.getColumnIndex(columnName);
		if (colIndex >= 0)
			v.put(destName, cursor.getInt(colIndex));
		else
			TicketLogger.e(TAG, "column : "+ columnName + " not found");
	}

	/**
	 * String counterpart of addIntInsertValue, with the same rule for missing columns.
	 */
	private void addStringInsertValue(Cursor cursor, ContentValues v, String columnName, String destName){
		int colIndex = cursor.getColumnIndex(columnName);
		if (colIndex >= 0)
			v.put(destName, cursor.getString(colIndex));
		else
			TicketLogger.e(TAG, "column : "+ columnName + " not found");
	}

	/**
	 * Copies every ticketinfo row that points to the source ticket. Each copy is re-pointed to
	 * targetValidatedId and only endDate and startDate are kept. Example: source ticket 7 with two
	 * ticketinfo rows, inserted as target row 42, gives two new ticketinfo rows with
	 * torrolixTickets_id 42. SQLiteDatabase.insert returns -1 on failure, and the caller passes
	 * that value here unchanged.
	 */
	private void migrateTicketInfo(SQLiteDatabase sourceDb, SQLiteDatabase targetDb, long sourceValidatedId, long targetValidatedId) {
		Cursor cursor = null;
		ContentValues v;
		try {
			// The id is a long and is concatenated into the SQL, so no argument binding is needed.
			cursor = sourceDb.rawQuery("SELECT * FROM `ticketinfo` WHERE torrolixTickets_id = " + sourceValidatedId, null);
			while (cursor.moveToNext()) {
				v=new ContentValues();
				v.put("torrolixTickets_id", targetValidatedId);

				addStringInsertValue(cursor, v, "endDate", "endDate");
				addStringInsertValue(cursor, v, "startDate", "startDate");

				targetDb.insert("`ticketinfo`", null, v);
			}
		}catch (Exception e){
			TicketLogger.e(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Unlike validated tickets, myticket rows are not filtered by user. Every source row whose
	 * ticketId is not already in the target is copied, along with its productmytickets children.
	 */
	private void migrateMyTicket(SQLiteDatabase srcDatabase, SQLiteDatabase targetDatabase) {
		Cursor cursor = null;
		Cursor ctp;
		ContentValues v;

		try {
			cursor = srcDatabase.rawQuery("SELECT * FROM " + "`myticket`", null);
			while (cursor.moveToNext()){
				String ticketId = cursor.getString(cursor.getColumnIndex("ticketId"));

				String whereClause = "SELECT * FROM `myticket` WHERE ticketId LIKE ? ";
				ctp = targetDatabase.rawQuery(whereClause, new String[]{String.valueOf(ticketId)});

				// An existing target row with a LIKE-equal ticketId makes the loop skip this
				// source row, so running the copy again adds nothing.
				if (ctp.moveToNext()){
					ctp.close();
					continue;
				} else {
					ctp.close();
				}

				v=new ContentValues();
				addStringInsertValue(cursor, v, "ticketId", "ticketId");
				// DateDebut and DateFin are read and written as ints, so they keep whatever
				// integer encoding the source used.
				addIntInsertValue(cursor, v, "DateDebut", "DateDebut");
				addIntInsertValue(cursor, v, "DateFin", "DateFin");
				addStringInsertValue(cursor, v, "backgroundImage", "backgroundImage");
				addStringInsertValue(cursor, v, "imageValidTicket", "imageValidTicket");
				addStringInsertValue(cursor, v, "networkId", "networkId");
				addStringInsertValue(cursor, v, "userQuantity", "userQuantity");
				// The source primary key, used to find this ticket's productmytickets rows. The
				// new target key is returned by the insert below.
				int typeId = cursor.getInt(cursor.getColumnIndex("id_databalse")) ;
				// insert la premier partie dans notre base
				long mytickId= targetDatabase.insert("`myticket`", null, v);
				// et la second recuperer dans la premiere
				migrateProductMyTicket(srcDatabase, targetDatabase, typeId, mytickId);
			}
		}catch (Exception e){
			TicketLogger.e(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}

	}



	/**
	 * Copies the product rows of one source myticket, re-pointing MyTickets_id to the target row
	 * and keeping only productId, productImageURL and productName.
	 */
	private void migrateProductMyTicket(SQLiteDatabase srcDatabase,  SQLiteDatabase targetDatabase, long myticketId, long targetMyticketId) {
		Cursor cursor = null;
		ContentValues v;
		try {
			cursor = srcDatabase.rawQuery("SELECT * FROM `productmytickets` WHERE MyTickets_id = " + myticketId, null);
			while (cursor.moveToNext()) {
				v=new ContentValues();
				v.put("MyTickets_id", targetMyticketId);
				addIntInsertValue(cursor, v, "productId", "productId");

				addStringInsertValue(cursor, v, "productImageURL", "productImageURL");
				addStringInsertValue(cursor, v, "productName", "productName");

				targetDatabase.insert("`productmytickets`", null, v);
			}
		}catch (Exception e){
			TicketLogger.e(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}

	}

	/**
	 * Empties the user, address, parent, document, EXTRA and basket tables but keeps the schema
	 * and all other tables. The first SQLException stops the remaining clears and is only logged.
	 */
	public void clearDatabaseData() {
		try {
			TableUtils.clearTable(connectionSource, User.class);
			TableUtils.clearTable(connectionSource, UserAddress.class);
			TableUtils.clearTable(connectionSource, UserParent.class);
			TableUtils.clearTable(connectionSource, PanierItem.class);
			TableUtils.clearTable(connectionSource, UserDocument.class);
			TableUtils.clearTable(connectionSource, EXTRA.class);
		} catch (SQLException e) {
			TicketLogger.e(TAG, e);
		}
	}

	
 /**
  * Drops each mapped table with ignoreErrors set to true, so tables that are already missing, or
  * listed twice, do not throw. onUpgrade calls this before onCreate to rebuild the schema from
  * scratch.
  */
 public void dropAllTabl() {
	 try {
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, NetworkResponse.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, Response.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, Network.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, NetworkLocation.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, Product.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, User.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, Status.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, UserParent.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, UserAddress.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, ProductType.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, ShopItem.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, PanierItem.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, ShopType.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, ProductMyTickets.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, MyCard.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, TorrolixTicket.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, TicketInfo.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, UserDocument.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, DocumentType.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, EXTRA.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, ShopItem.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, ProductType.class, true);

		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product.class, true);


		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, Products.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, Fields.class, true);
		 com.j256.ormlite.table.TableUtils.dropTable(connectionSource, Values.class, true);

	 } catch (SQLException e) {
		 TicketLogger.e(TAG, e);
	 }
	}
	
	/**
	 * Below version 25 the schema is rebuilt from scratch and all stored rows are lost. From 25
	 * up, the loop runs the patch for each version o from oldVersion up to newVersion minus one.
	 * Example 27 to 34: patch_27, then patch_28 (no extra patch_29, since newVersion is not 30),
	 * then patch_29, then patch_30 falling through to patch_34. Values 31 to 33 match no case, and
	 * case 34 is reached only when o equals 34.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		if (oldVersion < 25) {
			dropAllTabl();
			onCreate(sqLiteDatabase, connectionSource);
		} else for (int o = oldVersion; o < newVersion; o ++) {
			switch (o) {
				case 25:
					patch_25(sqLiteDatabase);
					break;
				case 26:
					patch_26(sqLiteDatabase);
					break;
				case 27:
					patch_27(sqLiteDatabase);
					break;
				case 28:

					// When newVersion is 30, the o equal to 29 step then runs patch_29 again;
					// deleting from an already empty basket changes nothing.
					patch_28(sqLiteDatabase);

					if (newVersion == 30) patch_29(sqLiteDatabase); // also clear the basket when jumping straight to 30
					break;
				case 29:
					patch_29(sqLiteDatabase);
					break;
				case 30:
					patch_30(sqLiteDatabase);
					// falls through to patch_34
					case 34:
						patch_34(sqLiteDatabase);
			}
		}
	}

	/**
	 * SQLite rejects ADD COLUMN for a column that already exists, and nothing here catches that,
	 * so the patch must run only once per database. check_26_25_modifs_applied checks before
	 * calling it again.
	 */
	private void patch_25(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("ALTER TABLE validatedticket ADD COLUMN imageValidTicket TEXT");
	}

	private void patch_26(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("ALTER TABLE validatedticket ADD COLUMN timezone TEXT");

	}

	/**
	 * First adds the 25 and 26 columns if they are missing, so the ALTERs after it see the full
	 * validatedticket table.
	 */
	private void patch_27(SQLiteDatabase sqLiteDatabase) {
		check_26_25_modifs_applied(sqLiteDatabase);
		sqLiteDatabase.execSQL("ALTER TABLE productmytickets ADD COLUMN photoMandatory NUMERIC");
		sqLiteDatabase.execSQL("ALTER TABLE validatedticket ADD COLUMN photoMandatory NUMERIC");
	}

	/**
	 * check_27_modifs_applied may call patch_27, which in turn checks the 25 and 26 columns, so
	 * this chain fills in earlier patches that are missing.
	 */
	private void patch_28(SQLiteDatabase sqLiteDatabase) {
		check_27_modifs_applied(sqLiteDatabase);
		sqLiteDatabase.execSQL("ALTER TABLE networks ADD COLUMN networkTicketImage TEXT");
		sqLiteDatabase.execSQL("ALTER TABLE networks ADD COLUMN configuration NUMERIC");
		sqLiteDatabase.execSQL("ALTER TABLE myticket ADD COLUMN remainingPunches NUMERIC");
		sqLiteDatabase.execSQL("ALTER TABLE myticket ADD COLUMN userPhoto TEXT");
		sqLiteDatabase.execSQL("ALTER TABLE validatedticket ADD COLUMN userPhoto TEXT");
		sqLiteDatabase.execSQL("ALTER TABLE ticketinfo ADD COLUMN ticketEndDate TEXT");
		sqLiteDatabase.execSQL("ALTER TABLE ticketinfo ADD COLUMN ticketStartDate TEXT");
		sqLiteDatabase.execSQL("ALTER TABLE ticketinfo ADD COLUMN fleetId TEXT");
		sqLiteDatabase.execSQL("ALTER TABLE bank_card_info ADD COLUMN ids BLOB");
		sqLiteDatabase.execSQL("ALTER TABLE myticket ADD COLUMN ticketInfo_id NUMERIC");
		sqLiteDatabase.execSQL("ALTER TABLE myticket ADD COLUMN punched NUMERIC");
		sqLiteDatabase.execSQL("ALTER TABLE panieritem ADD COLUMN isPhotoMandatory BOOLEAN");
	}

	/**
	 * Column names come from the cursor's header without moving it, so the check works even on an
	 * empty table. Each missing column triggers only its own patch.
	 */
	private void check_26_25_modifs_applied(SQLiteDatabase sqLiteDatabase) {

		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM validatedticket", null);

		int index = cursor.getColumnIndex("imageValidTicket");
		if (index < 0) {
			patch_25(sqLiteDatabase);
		}

		index = cursor.getColumnIndex("timezone");
		if (index < 0) {
			patch_26(sqLiteDatabase);
		}

		cursor.close();

	}

	/**
	 * patch_27 is re-run only when photoMandatory is missing from both tables. If it is missing
	 * from just one table, nothing is added.
	 */
	private void check_27_modifs_applied(SQLiteDatabase sqLiteDatabase) {
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM productmytickets", null);
		Cursor cursor2 = sqLiteDatabase.rawQuery("SELECT * FROM validatedticket", null);

		int index = cursor.getColumnIndex("photoMandatory");
		int index2 = cursor2.getColumnIndex("photoMandatory");
		if (index < 0 && index2 < 0) {
			patch_27(sqLiteDatabase);
		}

		cursor.close();
		cursor2.close();
	}

	/**
	 * Empties the basket (panieritem) table.
	 */
	private void patch_29(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("DELETE FROM panieritem");
	}

	private void patch_30(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("ALTER TABLE ticketinfo ADD COLUMN timezone TEXT");
	}


	/**
	 * Drops and recreates the UserDocument table through ORMLite's connectionSource instead of the
	 * sqLiteDatabase argument, so all stored user documents are lost. Any failure is logged
	 * through Timber and the upgrade continues.
	 */
	private void patch_34(SQLiteDatabase sqLiteDatabase) {

		try {
			TableUtils.dropTable(connectionSource, UserDocument.class, true);
			TableUtils.createTableIfNotExists(connectionSource, UserDocument.class);
		} catch (Exception e) {
			Timber.e(e);
		}

	}

}
