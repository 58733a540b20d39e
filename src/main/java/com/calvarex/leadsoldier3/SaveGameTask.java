package com.calvarex.leadsoldier3;

import java.util.concurrent.Callable;

/**
 * Stores the camera and screenshot state in one transaction, then compacts the file.
 */
class SaveGameTask implements Callable {

	final Battlefield game;

	SaveGameTask(Battlefield battlefield) {
		game = battlefield;
	}

	public Void save() {
		// Stored state is written in one transaction, committed by endTransaction(true).
		game.db.beginTransaction();
		try {
			game.db.executeUpdate("DELETE FROM SCREENSHOT");
			if (game.screenshot != null) {
				game.db.executeUpdate("INSERT INTO SCREENSHOT(IMAGE) VALUES(?)", game.screenshot);
				// Cleared so the same image is not stored again on the next save.
				game.screenshot = null;
			}
			game.setMetaFloat("DISTANCE", game.cameraDistance);
			game.setMetaFloat("ANGLE", game.getYaw());
			game.setMeta("CAMERA", game.cameraPos.x + "," + game.cameraPos.y + "," + game.cameraPos.z);
		} finally {
			game.db.endTransaction(true);
		}
		// VACUUM runs after the commit because it cannot run inside a transaction.
		game.db.execRaw("VACUUM");
		return null;
	}

	@Override
	public Object call() {
		return save();
	}
}
