/*
 * Declares saving, reading, updating and deleting device setup records, and none of these methods
 * takes a key.
 */
package com.calsara.learning.db.dao;

import com.calsara.learning.model.DeviceSetupModel;

public interface DeviceDAO {

	void save(DeviceSetupModel model);

	DeviceSetupModel get();
	
	void updateDevice(DeviceSetupModel model);

	public void delete();

}
