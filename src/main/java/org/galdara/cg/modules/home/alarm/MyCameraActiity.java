package org.galdara.cg.modules.home.alarm;

import java.io.File;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.modules.home.clue.ClueTakeCameraActivity;
import org.galdara.cg.utils.Contents;

/**
 * The camera screen of the personal centre. With extra change_protrait the photo is the new
 * portrait: it is written to "SDPATH/account/portrait//account", the form PersonalInfo strips
 * ("//account") to find the portrait folder.
 */
public class MyCameraActiity extends ClueTakeCameraActivity {

	@Override
	protected String outputPath() {
		if (getIntent().getBooleanExtra(Constants.CHANGE_PROTRAINT, false)) {
			return Contents.SDPATH + Constants.Account + Contents.PORTRAIT + File.separator + Constants.Account;
		}
		return super.outputPath();
	}
}
