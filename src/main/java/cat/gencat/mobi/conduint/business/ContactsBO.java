/*
 * Business access to contacts: device contacts are read through ContactsDAO only when
 * PermissionsUtils reports READ_CONTACTS as granted, otherwise null is returned. The VIP contact
 * list is read and saved through ContactsDAO with no permission check.
 */
package cat.gencat.mobi.conduint.business;

import android.Manifest;
import android.content.Context;

import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.dataaccess.ContactsDAO;
import cat.gencat.mobi.conduint.utils.PermissionsUtils;

import java.util.List;

public class ContactsBO {

	private ContactsDAO contactsDAO;

	public List<ContactConduint> getAllContactsFromDevice(Context context){
		boolean permission = PermissionsUtils.getInstance().permissionIsChecked(context, Manifest.permission.READ_CONTACTS);
		if(permission){
			contactsDAO = new ContactsDAO();
			return contactsDAO.getAllContactsFromDevice(context);
		}
		// Null, not an empty list, signals the missing permission, so callers need to check for
		// it.
		return null;
	}
	
	public List<ContactConduint> getContactsVip(Context context){
		contactsDAO = new ContactsDAO();
		return contactsDAO.getContactsVIP(context);
	}
	
	public void saveContactsVip(Context context, List<ContactConduint> contactsVip){
		contactsDAO = new ContactsDAO();
		contactsDAO.saveContactsVIP(context, contactsVip);
	}
	
}
