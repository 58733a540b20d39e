/*
 * Clears a disposed zone's render state when the renderer runs it: it hides the zone, clears its
 * water flag and releases its mesh.
 */
package com.calvarex.leadsoldier3;

class ZoneReset implements Runnable {
	final Zone zone;

	ZoneReset(Zone zone) {
		this.zone = zone;
	}

	@Override
	public void run() {
		Zone z = this.zone;
		this.zone.visible = false;
		z.hasEmptyColumn = false;
		if (this.zone.mesh != null) {
			this.zone.mesh.release();
			this.zone.mesh = null;
		}
	}
}
