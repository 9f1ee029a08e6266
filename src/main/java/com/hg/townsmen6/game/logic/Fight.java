/*
 * Runs a fight at one building between rebel townies (soldiers and propagandies) and royals.
 * Creating a Fight registers it in the static fights list and on the building, and may send
 * townies at once. Each added townie is first held in an inbound list and moves to the present
 * list when commitTownie is called for it. updatePool calls update on every fight, stepping a
 * timer-driven state machine: a first wait, then one duel per 6000 ticks while both sides are
 * present, then a final check that hands the building to whichever side remains and returns all
 * townies to their slacker lists. serializePool and restorePool save and rebuild fights as
 * per-side counts.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Fight
{
	private static final int REGISTRY_SIZE = 8;
	private static final int REGISTRY_GROW = 4;

	public static final int STATE_INITIAL	= 0;
	public static final int STATE_RESOLVING	= 1;
	public static final int STATE_FINAL		= 2;

	public static Vector fights = new Vector(REGISTRY_SIZE, REGISTRY_GROW);

	/**
	 * Each side has an inbound list and a present list; the get counts and the cap of five include
	 * both.
	 */
	Vector soldiers = new Vector();
	public Vector soldiers_inbound = new Vector();
	Vector propagandies = new Vector();
	public Vector propagandies_inbound = new Vector();
	Vector royals = new Vector();
	Vector royals_inbound = new Vector();
	Bldg location;
	public int aiInvestment;
	Animation anim = new Animation();
	int state;
	int next;

	public Fight(Bldg bldg)
	{
		location = bldg;
		location.fight = this;
		// When the player is managing this building in a state other than hover or free,
		// management is re-entered after the revoke so the screen reflects it.
		if (Gui.clickBldg == bldg && Gui.state != Gui.STATE_HOVER && Gui.state != Gui.STATE_FREE)
		{
			bldg.revoke();
			Gui.enterManagementState(bldg);
		}
		else
		{
			bldg.revoke();
		}
		// The first update comes 160 ticks later and only switches to resolving, which then waits
		// another 6000.
		next = Game.time + 100 + 60;
		fights.addElement(this);
		// A faction-0 building of type 13 or 14 draws homeless propagandies or soldiers until five
		// are counted; another faction's type-14 building sends every royal slacker whose home it
		// is.
		if (bldg.faction == 0)
		{
			switch (bldg.type)
			{
				case 13:
					while (Townie.propagandies_homeless.size() > 0 &&
						getPropagandies() < 5)
					{
						Townie townie = (Townie) Townie.propagandies_homeless.lastElement();
						Townie.propagandies_homeless.removeElement(townie);
						add(townie, Townie.propagandies_slackers, propagandies_inbound);
					}
					break;
				case 14:
					while (Townie.soldiers_homeless.size() > 0 &&
						getSoldiers() < 5)
					{
						Townie townie = (Townie) Townie.soldiers_homeless.lastElement();
						Townie.soldiers_homeless.removeElement(townie);
						add(townie, Townie.soldiers_slackers, soldiers_inbound);
					}
					break;
			}
		}
		else
		{
			if (bldg.type == 14)
			{
				Townie townie;
				for (int i = 0; i < Townie.royals_slackers.size(); i++)
				{
					townie = (Townie) Townie.royals_slackers.elementAt(i);
					if (townie.home == bldg)
					{
						add(townie, Townie.royals_slackers, royals_inbound);
						// the townie was removed from royals_slackers, so stay on this index
						i--;
					}
				}
			}
		}
	}

	public void update()
	{
		if (next <= Game.time)
		{
			logMessage("Fight.update()");
			Townie townieA, townieB;
			switch (state)
			{
				case STATE_INITIAL:
					next = Game.time + 6000;
					state = STATE_RESOLVING;
					break;
				// Soldiers duel first; propagandies fight only when no soldier is present.
				case STATE_RESOLVING:
					if (royals.size() > 0 && (soldiers.size() > 0 || propagandies.size() > 0))
					{
						if (soldiers.size() > 0)
						{
							townieA = (Townie) soldiers.firstElement();
							townieB = (Townie) royals.firstElement();
							// Example: strength 3 with 2 soldiers and 1 propagandie gives 3*2 +
							// 10*1 = 16, and a royal of strength 4 with 3 royals gives 12, so duel
							// compares random(16) with random(12).
							int attackStrength = townieA.getStrength() * soldiers.size() + 10 * propagandies.size();
							int defendStrength = townieB.getStrength() * royals.size();
							// The front townie of the losing side is removed and killed; happiness
							// rises by 1 when a royal falls and drops by 2 when a soldier does.
							if (duel(attackStrength, defendStrength))
							{
								townieB = (Townie) royals.firstElement();
								royals.removeElement(townieB);
								Eco.modifyHappiness(1);
							}
							else
							{
								townieB = (Townie) soldiers.firstElement();
								soldiers.removeElement(townieB);
								Eco.modifyHappiness(-2);
							}
							townieB.kill();
							FX.enqueueSound(HG.NOW, Util.random(Sounds.EVENT_COMBAT_1, Sounds.EVENT_COMBAT_3));
							next = Game.time + 6000;
							state = STATE_RESOLVING;
						}
						else
						if (propagandies.size() > 0)
						{
							townieA = (Townie) propagandies.firstElement();
							townieB = (Townie) royals.firstElement();
							int attackStrength = townieA.getStrength() * propagandies.size();
							int defendStrength = townieB.getStrength() * royals.size();
							// Propagandies raise happiness either way: by 5 on a win and by 2 on a
							// loss.
							if (duel(attackStrength, defendStrength))
							{
								townieB = (Townie) royals.firstElement();
								royals.removeElement(townieB);
								Eco.modifyHappiness(5);
							}
							else
							{
								townieB = (Townie) propagandies.firstElement();
								propagandies.removeElement(townieB);
								Eco.modifyHappiness(2);
							}
							townieB.kill();
							FX.enqueueSound(HG.NOW, Util.random(Sounds.EVENT_COMBAT_1, Sounds.EVENT_COMBAT_3));
							next = Game.time + 6000;
							state = STATE_RESOLVING;
							logMessage("Fight resolving...");
						}
					}
					else if (soldiers_inbound.size() +
						propagandies_inbound.size() +
						royals_inbound.size() > 0)
					{
						// No duel is possible but someone is still on the way, so the fight waits
						// another 6000.
						next = Game.time + 6000;
						state = STATE_RESOLVING;
						logMessage("Fight waiting...");
					}
					else
					{
						// No duel is possible and nobody is inbound, so the fight finalizes after
						// 1200.
						next = Game.time + 1200;
						state = STATE_FINAL;
						logMessage("Fight finalizing...");
					}
					break;
				case STATE_FINAL:
					// These counts include inbound townies, so if both sides still have someone,
					// the fight returns to resolving.
					if (getRoyals() > 0)
					{
						if (getRebels() > 0)
						{
							next = Game.time + 6000;
							state = STATE_RESOLVING;
							logMessage("Fight recommencing...");
						}
						else
						{
							// With only royals left, the building goes to faction 1, and comparing
							// the old faction tells Ai and Scripts whether it was captured or
							// held.
							FX.enqueueSound(HG.NOW, Sounds.AMBIENT_BARRACKS);
							location.fight = null;
							int oldFaction = location.faction;
							location.setFaction(1);
							if (Gui.isManaging(location))
							{
								Gui.clickBldg = location;
								Gui.enterManagementState(location);
							}
							fights.removeElement(this);
							anim.detach();
							removeAll();
							Campaign.fightsLost++;

							if (oldFaction != location.faction)
							{
								Ai.hookConquered(location);
								Scripts.hookLost(location, false);
							}
							else
							{
								Scripts.hookLost(location, true);
							}
						}
					}
					else if (getRebels() > 0)
					{
						// With only rebels left, the building goes to faction 0, and
						// Scripts.hookWon receives whether the faction changed.
						FX.enqueueSound(HG.NOW, Sounds.EVENT_PROPAGANDA_1);
						int oldFaction = location.faction;
						location.fight = null;
						location.setFaction(0);
						if (Gui.isManaging(location))
						{
							Gui.clickBldg = location;
							Gui.enterManagementState(location);
						}
						fights.removeElement(this);
						anim.detach();
						removeAll();
						Campaign.fightsWon++;
						
						if (oldFaction != location.faction)
						{
							Scripts.hookWon(location, true);
						}
						else
						{
							Scripts.hookWon(location, false);
						}
					}
					else
					{
						// With nobody left, the faction is reapplied unchanged. Every ending
						// clears location.fight, refreshes a managed view, leaves the registry,
						// detaches the animation and sends all townies back through removeAll.
						location.fight = null;
						location.setFaction(location.faction);
						if (Gui.isManaging(location))
						{
							Gui.clickBldg = location;
							Gui.enterManagementState(location);
						}
						fights.removeElement(this);
						anim.detach();
						removeAll();
					}
					break;
			}
		}
	}

	private boolean duel(int attackStrength, int defendStrength)
	{
		// Ties go to the attacker because the comparison is >=.
		return Util.random(attackStrength) >=
			Util.random(defendStrength);
	}

	public void paint(Graphics g, int x, int y)
	{
		// engaged is 1 when both sides are present, or when royals stand at a faction-0 building
		// or rebels at a faction-1 building; otherwise the bobbing inbound icon is drawn.
		int engaged = ((royals.size() * (soldiers.size() + propagandies.size()) > 0) ? 1 : 0) |
			((royals.size() > 0 && location.faction == 0) ? 1 : 0) |
			((soldiers.size() + propagandies.size() > 0 && location.faction == 1) ? 1 : 0);
		int dudes = royals.size() + soldiers.size();
		if (engaged == 0)
		{
			Gfx.drawImage(g, x, y + HG.getOffset("OFFSET_GUI_INBOUND_SHAKE_Y") *
				(Util.sinLook(HG.NOW / 2) - 0x00010000) / 0x00010000, HG.getImage("IMG_GUI_FIGHT_INBOUND"));
		}
		else
		{
			// The cloud shows while royals or soldiers are present, and the flag when only
			// propagandies are.
			if (dudes > 0)
			{
				Gfx.drawImage(g, x, y, HG.getImage("IMG_GUI_FIGHT_CLOUD"), anim.frame);
			}
			else
			{
				Gfx.drawImage(g, x, y, HG.getImage("IMG_GUI_FIGHT_FLAG"), anim.frame);
			}
		}
	}

	public int getSoldiers()
	{
		return soldiers.size() + soldiers_inbound.size();
	}

	public int getPropagandies()
	{
		return propagandies.size() + propagandies_inbound.size();
	}

	public int getRoyals()
	{
		return royals.size() + royals_inbound.size();
	}

	public int getRebels()
	{
		return getSoldiers() + getPropagandies();
	}

	public static void updatePool()
	{
		Fight fight;
		for (int i = 0; i < fights.size(); i++)
		{
			fight = (Fight) fights.elementAt(i);
			fight.update();
		}
	}

	public static void clearPool()
	{
		fights.removeAllElements();
	}

	public void removeAll()
	{
		// managed is true here, so none of these removals calls Ai.hookFight.
		while (getPropagandies() > 0)
		{
			removePropagandie(true);
		}
		while (getSoldiers() > 0)
		{
			removeSoldier(true);
		}
		while (getRoyals() > 0)
		{
			removeRoyal();
		}
	}

	public void addSoldier()
	{
		if (getSoldiers() >= 5)
		{
			return;
		}
		// Ai.hookFight runs only when a slacker was actually sent.
		if (add(Townie.soldiers_slackers, soldiers_inbound))
		{
			Ai.hookFight(this);
		}
	}

	public void removeSoldier(boolean managed)
	{
		if (remove(soldiers, soldiers_inbound, Townie.soldiers_slackers))
		{
			if (!managed)
			{
				Ai.hookFight(this);
			}
		}
	}

	public void addPropagandie()
	{
		if (getPropagandies() >= 5)
		{
			return;
		}
		if (add(Townie.propagandies_slackers, propagandies_inbound))
		{
			Ai.hookFight(this);
		}
	}

	public void removePropagandie(boolean managed)
	{
		if (remove(propagandies, propagandies_inbound, Townie.propagandies_slackers))
		{
			if (!managed)
			{
				Ai.hookFight(this);
			}
		}
	}

	public void addRoyal()
	{
		if (getRoyals() >= 5)
		{
			return;
		}
		aiInvestment++;
		add(Townie.royals_slackers, royals_inbound);
	}

	public void removeRoyal()
	{
		if (getRoyals() > 0)
		{
			aiInvestment--;
		}
		remove(royals, royals_inbound, Townie.royals_slackers);
	}

	public void commitTownie(Townie townie)
	{
		Scripts.hookFight(townie);
		// Moves the townie from whichever inbound list holds it to the matching present list, then
		// loads the fight animation if royals or soldiers are present, or the revolt animation if
		// only propagandies are.
		if (soldiers_inbound.removeElement(townie))
		{
			soldiers.addElement(townie);
		}
		else if (propagandies_inbound.removeElement(townie))
		{
			propagandies.addElement(townie);
		}
		else if (royals_inbound.removeElement(townie))
		{
			royals.addElement(townie);
		}
		int dudes = royals.size() + soldiers.size() + propagandies.size(); 
		if (royals.size() + soldiers.size() > 0)
		{
			anim.load(Animation.FIGHT);
		}
		else if (dudes > 0)
		{
			anim.load(Animation.REVOLT);
		}
	}

	private boolean add(Vector source, Vector list)
	{
		// Takes the first slacker, assigns it to this building, sends it to attack and appends it
		// to the inbound list; returns false when no slacker is free.
		if (source.size() > 0)
		{
			Townie townie = (Townie) source.firstElement();
			townie.work = location;
			townie.attack(location);
			list.addElement(townie);
			source.removeElementAt(0);
			return true;
		}
		return false;
	}

	private void add(Townie townie, Vector source, Vector list)
	{
		source.removeElement(townie);
		townie.work = location;
		townie.attack(location);
		list.addElement(townie);
	}

	private boolean remove(Vector source, Vector list, Vector target)
	{
		Townie townie;
		// Inbound townies are withdrawn before present ones.
		if (list.size() > 0)
		{
			townie = (Townie) list.firstElement();
			list.removeElementAt(0);
		}
		else if (source.size() > 0)
		{
			townie = (Townie) source.firstElement();
			source.removeElementAt(0);
		}
		else
		{
			return false;
		}
		if (townie.type == Townie.ROYAL)
		{
			aiInvestment--;
		}
		// When either side has nobody left, next is pulled to now so the following update acts
		// without waiting.
		if (getRoyals() == 0 || getPropagandies() + getSoldiers() == 0)
		{
			next = Game.time; 
		}
		// The townie returns idle to the slacker list and waits 2 to 15 before its next move.
		townie.setWork(null);
		target.addElement(townie);
		townie.setActivity(Townie.ACTIVITY_IDLE);
		townie.wait = Util.random(2, 15);
		return true;
	}

	public static void serializePool(DataOutputStream stream) throws IOException
	{
		stream.writeInt(fights.size());
		for (int i = 0; i < fights.size(); i++)
		{
			Fight fight = (Fight) fights.elementAt(i);
			// For each fight, writes the building's index in Bldg.pool, then the propagandie,
			// soldier and royal totals including inbound; state and timer are not written.
			stream.writeInt(Bldg.pool.indexOf(fight.location));
			stream.writeInt(fight.getPropagandies());
			stream.writeInt(fight.getSoldiers());
			stream.writeInt(fight.getRoyals());
		}
	}

	public static void restorePool(DataInputStream stream) throws IOException
	{
		int size = stream.readInt();
		for (int i = 0; i < size; i++)
		{
			// Bldg.pool must already be restored for the index to resolve. The constructor may
			// pull homeless townies first, and the add calls stop at five and need free slackers.
			// Every restored townie starts inbound, and the fight restarts from STATE_INITIAL.
			Fight fight = new Fight((Bldg) Bldg.pool.elementAt(stream.readInt()));
			int propagandieCount = stream.readInt();
			int soldierCount = stream.readInt();
			int royalCount = stream.readInt();
			for (int j = 0; j < propagandieCount; j++)
			{
				fight.addPropagandie();
			}
			for (int j = 0; j < soldierCount; j++)
			{
				fight.addSoldier();
			}
			for (int j = 0; j < royalCount; j++)
			{
				fight.addRoyal();
			}
		}
	}
    
    /**
     * Does nothing, so logging calls in this class have no effect.
     */
    private static final void logMessage(String log)
    {
    }
}
