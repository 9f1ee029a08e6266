package com.hg.townsmen6;

import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.logic.*;
import com.hg.townsmen6.conf.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	static String stock() { StringBuilder b = new StringBuilder(); for (int i = 0; i < 18; i++) b.append(Eco.getStockAmount(i << 16)).append(','); return b.toString(); }
	GameHost host;
	int[] spot(Placeable p) {
		for (int y = 200; y < 400; y += 8) for (int x = 150; x < 650; x += 16) {
			Gui.screen2map(x, y);
			int mx = Gui.mapX, my = Gui.mapY;
			if (p.validate(mx, my)) { System.out.println("spot " + mx + "," + my + " at " + x + "," + y); return new int[] { x, y }; }
		}
		return null;
	}
	void dtap(int[] p) { host.tap(p[0], p[1]); host.tap(p[0], p[1]); }
	void skip() { for (int i = 0; i < 20 && Gui.state == -2; i++) { host.tap(400, 240); host.frames(3); } }
	void dump(String s) {
		System.out.println(s + " " + host.status() + " th=" + Bldg.townhall + " pool=" + Bldg.pool.size() + " townies=" + Townie.townies.size() + " slack=" + Townie.slackers.size() + " stock=" + stock() + " time=" + Game.time + " speed=" + Game.speed);
		for (int i = 0; i < Bldg.pool.size(); i++) { Bldg b = (Bldg) Bldg.pool.elementAt(i); System.out.println("  b type=" + b.type + " tech=" + b.tech + " f=" + b.faction + " at " + b.x + "," + b.y + " constr=" + b.construction + "/" + b.constructionInitial + " workers=" + b.getWorkers() + "/" + b.getMaxWorkers() + " costs=" + java.util.Arrays.toString(b.costs)); }
	}
	@Test
	public void explore() throws Exception {
		host = GameHost.start();
		host.framesUntil(() -> HG.getActiveMenu() != null && HG.getActiveMenu().state == 39, 600);
		Level.openEndSize = 0; Level.openEndWater = 1; Level.openEndAI = 0;
		HG.handleCommand(14, 0);
		host.framesUntil(() -> HG.getState() == State.GAME && Game.level != null && Game.level.finalized, 600);
		host.frames(5);
		skip();
		dump("start");
		host.frames(5);
		System.out.println("win " + Gui.windowX + "," + Gui.windowY + " " + Gui.windowW + "x" + Gui.windowH);
		host.shot(new File("/tmp/lv/b.png"));
		System.out.println("win " + Gui.windowX + "," + Gui.windowY + " " + Gui.windowW + "x" + Gui.windowH);
		host.tap(400, 200);
		dump("choose");
		int[] p = spot(Gui.placeable);
		host.shot(new File("/tmp/lv/b2.png"));
		host.tap(p[0], p[1]);
		host.shot(new File("/tmp/lv/b3.png"));
		host.tap(p[0], p[1]);
		host.frames(3);
		dump("placed");
		host.shot(new File("/tmp/lv/c.png"));
		skip();
		dump("skipped");
		Bldg w = Bldg.make(9, 0, 0, true);
		int[] q = null;
		for (int tx = Bldg.townhall.x - 3; q == null && tx <= Bldg.townhall.x + 3; tx++) for (int ty = Bldg.townhall.y - 3; ty <= Bldg.townhall.y + 3; ty++) if (w.validate(tx, ty)) { q = new int[] {tx, ty}; break; }
		w.validate(q[0], q[1]); w.place();
		for (int i = 0; i < 3; i++) w.addWorker();
		w.assignTasklists();
		dump("site");
		for (int k = 0; k < 12; k++) {
			host.frames(100);
			skip();
			dump("t" + k);
			if (k == 5) host.shot(new File("/tmp/lv/d.png"));
		}
		host.shot(new File("/tmp/lv/e.png"));
	}
}
