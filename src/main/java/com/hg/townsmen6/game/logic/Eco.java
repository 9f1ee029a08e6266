/*
 * Holds the town's economy as static state: an amount for each stock kind, happiness, the trade
 * tables and the trader's schedule. Stock values pack the kind into bits 16 to 23 and an amount
 * into the low 16 bits, and the kind shifted right by 16 is the index into every per-stock array.
 * Task values pack a kind into the top byte and its parameters into the low 24 bits. Worker task
 * steps take goods from or put goods into the shared stores through the get, put, harvest, food
 * and water helpers. updateTrader opens and closes trade by comparing Game.day with a scheduled
 * day, and serialize and restore must write and read the same field sequence.
 */
package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Eco
{
    /**
     * Only static members exist, so the class is never instantiated.
     */
    private Eco()
    {
    }

    public static final void initialize()
    {
        // Happiness starts above the 0..100 range that modifyHappiness enforces; the first call to
        // it clamps the value to 100.
        happiness = 110;
        maxstorage = 0;
        Campaign.fightsLost = 0;
        Campaign.fightsWon = 0;

        // Resets which buildings may be placed before the stock and trade tables are zeroed.
        Data.allowBuildings(true);

        clearStockpile();
        // clearTrade also calls setupTrade with -1, so a new game has no trader until setupTrade
        // is called again.
        clearTrade();
    }

    public static final int STOCK_NULL = -1;
    
    /**
     * Each stock kind sits in bits 16 to 23, so STOCK_FISH (0x020000) maps to index 2 and
     * STOCK_GOLD (0x110000) to index 17.
     */
    public static final int STOCK_WOOD           = 0x000000;
    public static final int STOCK_STONE	         = 0x010000;
    public static final int STOCK_FISH	         = 0x020000;
    public static final int STOCK_GRAIN          = 0x030000;
    public static final int STOCK_MEAT	         = 0x040000;
    public static final int STOCK_WATER	         = 0x050000;
    public static final int STOCK_FLOUR          = 0x060000;
    public static final int STOCK_BREAD	         = 0x070000;
    public static final int STOCK_STEEL          = 0x080000;
    public static final int STOCK_WEAPONS        = 0x090000;
    public static final int STOCK_TOOLS	         = 0x0A0000;
    /**
     * Covers indices 0 to 20, the kinds from STOCK_WOOD up to STOCK_TOWNETTE (0x14); every
     * per-stock array is sized by it.
     */
    public static final int STOCK_COUNT          = 21;

    public static final int STOCK_COFFEE	 = 0x0B0000;
    public static final int STOCK_PROPAGANDIE    = 0x0C0000;
    public static final int STOCK_SOLDIER	 = 0x0D0000;
    public static final int STOCK_RESEARCH       = 0x0E0000;
    public static final int STOCK_CONSTRUCTION   = 0x0F0000;
    /**
     * Slot 16 of the stores array mirrors the happiness field, as modifyHappiness writes it there.
     */
    public static final int STOCK_HAPPINESS	 = 0x100000;
    public static final int STOCK_GOLD		 = 0x110000;
    public static final int STOCK_TOWNIE	 = 0x120000;
    public static final int STOCK_ROYAL		 = 0x130000;
    public static final int STOCK_TOWNETTE       = 0x140000;

    public static final int STOCK_MASK      = 0x00FF0000;
    /**
     * The amount is the low 16 bits, so an amount above 65535 would spill into the kind bits when
     * ORed with a type.
     */
    public static final int STOCK_MASK_DATA = 0x0000FFFF;
    /**
     * These two split the 16 data bits into a high byte and a low byte; getStockYield reads a
     * minimum from the high byte and a maximum from the low byte.
     */
    public static final int STOCK_MASK_DATA_HIGH = 0x0000FF00;
    public static final int STOCK_MASK_DATA_LOW  = 0x000000FF;

    public static final int TASK_MASK      = 0xFF000000;
    public static final int TASK_MASK_DATA = 0x00FFFFFF;

    /**
     * The high nibble of a task kind groups related steps (0x0 go, 0x1 get, 0x2 bring, 0x4 work,
     * 0xA yield and jump, 0xF wait), and the next nibble picks the variant, as the "+n" notes
     * show.
     */
    public static final int TASK_NULL           = 0x00000000;

    public static final int TASK_GET		= 0x10000000;
    public static final int TASK_GO_DEPOT       = 0x01000000;
    public static final int TASK_GO_HOME	= 0x02000000;
    public static final int TASK_GO_WORK	= 0x03000000;
    public static final int TASK_GO_HARVEST	= 0x04000000;
    public static final int TASK_GO_FOUNTAIN	= 0x05000000;
    public static final int TASK_GO_TOWNHALL = 0x06000000;

    public static final int TASK_BRING		= 0x20000000;

    public static final int TASK_WORK		= 0x40000000;

    public static final int TASK_CONSTRUCT      = 0x42000000; // WORK+2

    public static final int TASK_GET_YIELD      = 0x11000000; // GET+1
    public static final int TASK_BRING_YIELD    = 0x21000000; // BRING+1

    public static final int TASK_GET_MATERIAL   = 0x13000000; // GET+3

    public static final int TASK_HARVEST 	= 0x41000000; // WORK+1
    public static final int TASK_GET_HARVEST	= 0x12000000; // GET+2
    public static final int TASK_BRING_HARVEST  = 0x22000000; // BRING+2

    public static final int TASK_PUMP		= 0x43000000; // WORK+3
    public static final int TASK_CONDUCT_RESEARCH = 0x61000000; // REQUIRE_RESEARCH+1

    public static final int TASK_GET_WATER      = 0x31000000; // GET_FOOD+1

    public static final int TASK_ROLLBACK	= 0x23000000; // BRING+3

    public static final int TASK_JUMP           = 0xA5000000;
    public static final int TASK_JUMP_YIELD_NOTZERO  = 0xA6000000; // JUMP+1
    public static final int TASK_JUMP_YIELD_ZERO = 0xA7000000; // JUMP+2

    public static final int TASK_HAUL           = 0xF2000000;
    
    public static final int TASK_WAIT           = 0xF0000000;

    public static final int TASK_SLEEP          = 0xF1000000;

    public static final int TASK_REQUIRE_GARRISON = 0x50000000;
    public static final int TASK_RECRUIT_SOLDIER  = 0x51000000;

    public static final int TASK_REQUIRE_RESEARCH = 0x60000000;
    public static final int TASK_RECRUIT_PROPAGANDIE = 0x52000000;

    public static final int TASK_SET_YIELD          = 0xA0000000;
    public static final int TASK_ADD_YIELD          = 0xA1000000;
    public static final int TASK_SUB_YIELD          = 0xA2000000;
    public static final int TASK_MUL_YIELD          = 0xA3000000;
    public static final int TASK_DIV_YIELD          = 0xA4000000;
    public static final int TASK_GET_FOOD           = 0x30000000;


    /**
     * Indexed by stock kind >> 16, so entry order must follow the STOCK_ constants; -1 marks a
     * kind with no carry frame.
     */
    public static int[] carryIcon =
                {
                    HG.getImageFrame("FRM_CARRY_WOOD"),
                    HG.getImageFrame("FRM_CARRY_STONE"),
                    HG.getImageFrame("FRM_CARRY_FISH"),
                    HG.getImageFrame("FRM_CARRY_GRAIN"),
                    HG.getImageFrame("FRM_CARRY_MEAT"),
                    HG.getImageFrame("FRM_CARRY_WATER"),
                    HG.getImageFrame("FRM_CARRY_FLOUR"),
                    HG.getImageFrame("FRM_CARRY_BREAD"),
                    HG.getImageFrame("FRM_CARRY_STEEL"), 
                    HG.getImageFrame("FRM_CARRY_WEAPONS"),
                    HG.getImageFrame("FRM_CARRY_TOOLS"),
                    HG.getImageFrame("FRM_CARRY_COFFEE"),
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    HG.getImageFrame("FRM_CARRY_GOLD"),
                    -1,
                    -1,
                    -1
                };

    /**
     * One entry for each of the 21 stock indices, in the same order as the STOCK_ constants.
     */
    public static int[] stockIcon =
                {
                    HG.getImage("IMG_GUI_ICON_WOOD"),
                    HG.getImage("IMG_GUI_ICON_STONE"),
                    HG.getImage("IMG_GUI_ICON_FISH"),
                    HG.getImage("IMG_GUI_ICON_GRAIN"),
                    HG.getImage("IMG_GUI_ICON_MEAT"),
                    HG.getImage("IMG_GUI_ICON_WATER"),
                    HG.getImage("IMG_GUI_ICON_FLOUR"),
                    HG.getImage("IMG_GUI_ICON_BREAD"),
                    HG.getImage("IMG_GUI_ICON_STEEL"),
                    HG.getImage("IMG_GUI_ICON_WEAPONS"),
                    HG.getImage("IMG_GUI_ICON_TOOLS"),
                    HG.getImage("IMG_GUI_ICON_COFFEE"),
                    HG.getImage("IMG_GUI_ICON_PROPAGANDIE"),
                    HG.getImage("IMG_GUI_ICON_SOLDIER"),
                    HG.getImage("IMG_GUI_ICON_RESEARCH"),
                    HG.getImage("IMG_GUI_ICON_CONSTRUCTION"),
                    HG.getImage("IMG_GUI_ICON_TOWNIE"),
                    HG.getImage("IMG_GUI_ICON_GOLD"),
                    HG.getImage("IMG_GUI_ICON_TOWNIE"),
                    HG.getImage("IMG_GUI_ICON_ROYALS"),
                    HG.getImage("IMG_GUI_ICON_TOWNETTE"),
                };

    public static int[] stockBox =
                {
                    HG.getImage("IMG_GUI_BOX_WOOD"),
                    HG.getImage("IMG_GUI_BOX_STONE"),
                    HG.getImage("IMG_GUI_BOX_FISH"),
                    HG.getImage("IMG_GUI_BOX_GRAIN"),
                    HG.getImage("IMG_GUI_BOX_MEAT"),
                    HG.getImage("IMG_GUI_BOX_WATER"),
                    HG.getImage("IMG_GUI_BOX_FLOUR"),
                    HG.getImage("IMG_GUI_BOX_BREAD"),
                    HG.getImage("IMG_GUI_BOX_STEEL"),
                    HG.getImage("IMG_GUI_BOX_WEAPONS"),
                    HG.getImage("IMG_GUI_BOX_TOOLS"),
                    HG.getImage("IMG_GUI_BOX_COFFEE"),
                    HG.getImage("IMG_GUI_BOX_PROPAGANDIE"),
                    HG.getImage("IMG_GUI_BOX_SOLDIER"),
                    HG.getImage("IMG_GUI_BOX_RESEARCH"),
                    HG.getImage("IMG_GUI_BOX_RESEARCH"),
                    HG.getImage("IMG_GUI_BOX_STEEL"),
                    HG.getImage("IMG_GUI_BOX_GOLD"),
                    HG.getImage("IMG_GUI_BOX_TOWNIE"),
                    HG.getImage("IMG_GUI_BOX_ROYALS"),
                    HG.getImage("IMG_GUI_BOX_TOWNETTE"),
                };

    public static int[] stockBar =
                {
                    HG.getImage("IMG_GUI_BAR_WOOD"),
                    HG.getImage("IMG_GUI_BAR_STONE"),
                    HG.getImage("IMG_GUI_BAR_FISH"),
                    HG.getImage("IMG_GUI_BAR_GRAIN"),
                    HG.getImage("IMG_GUI_BAR_MEAT"),
                    HG.getImage("IMG_GUI_BAR_WATER"),
                    HG.getImage("IMG_GUI_BAR_FLOUR"),
                    HG.getImage("IMG_GUI_BAR_BREAD"),
                    HG.getImage("IMG_GUI_BAR_STEEL"),
                    HG.getImage("IMG_GUI_BAR_WEAPONS"),
                    HG.getImage("IMG_GUI_BAR_TOOLS"),
                    HG.getImage("IMG_GUI_BAR_COFFEE"),
                    HG.getImage("IMG_GUI_BAR_PROPAGANDIE"),
                    HG.getImage("IMG_GUI_BAR_SOLDIER"),
                    HG.getImage("IMG_GUI_BAR_RESEARCH"),
                    HG.getImage("IMG_GUI_BAR_RESEARCH"),
                    HG.getImage("IMG_GUI_BAR_STEEL"),
                    HG.getImage("IMG_GUI_BAR_GOLD"),
                    HG.getImage("IMG_GUI_BAR_TOWNIE"),
                    HG.getImage("IMG_GUI_BAR_ROYALS"),
                    HG.getImage("IMG_GUI_BAR_TOWNETTE"),
                };

    /**
     * Current amount for each stock index; restore replaces the whole array with the one read from
     * the stream.
     */
    private static int[] stores = new int[STOCK_COUNT];

    // trade
    private static int[] demands = new int[STOCK_COUNT];
    private static int[] supplies = new int[STOCK_COUNT];
    private static int[] prices = new int[STOCK_COUNT];
    /**
     * Level tables that traderArrived copies into demands and supplies; null leaves the current
     * values in place.
     */
    private static int[] demands_level;
    private static int[] supplies_level;
    public static boolean trade;
    /**
     * Game day on which the trader next arrives or leaves; -1 turns scheduling off in
     * updateTrader.
     */
    private static int traderNext;
    public static int traderMinInterval;
    public static int traderMaxInterval;
    public static int traderMinStay;
    public static int traderMaxStay;
    public static int happiness;
    /**
     * Capacity limit for each ordinary stock, used by putStock, buy, clampStockpile and
     * cheatStocks.
     */
    public static int maxstorage;

    public static int getStockYield(int taskstock, int taskyield)
    {
        // Shifting right by 16 drops the data bits, so taskstock may carry an amount without
        // changing the index.
        int index = taskstock >> 16;
        int yield = Math.min(taskyield & 0xFF, stores[index]);
        // The second byte of taskyield is a minimum; for example taskyield 0x0305 with 2 in store
        // gives min(5,2)=2, which is below 3, so nothing is taken; with 4 in store the result is
        // 4.
        if(yield < (taskyield & 0xFF00) >> 8) yield = 0;

        stores[index] -= yield;

        return yield;
    }

    public static int getStock(int taskstock, int amount)
    {
        int index = taskstock >> 16;
        // All or nothing: asking for 5 with 3 in store returns 0 and leaves the store untouched.
        if(amount <= stores[index])
        {
            stores[index] -= amount;
        }
        else
        {
            amount = 0;
        }

        return amount;
    }

    public static int putStock(int taskstock, int amount)
    {
        int index = taskstock >> 16;
        // Limits the deposit to the free space; with maxstorage 50, 45 stored and amount 10, only
        // 5 is added, and a store already above maxstorage gives 0 instead of a negative deposit.
        amount = Math.max(0, Math.min(maxstorage-stores[index], amount));
        stores[index] += amount;

        return amount;
    }

    public static int harvestStock(int taskstock, int taskdata, Detail detail)
    {
        int amount;

        // A pigsty yields taskdata without drawing down its detail data.
        if(detail.type == Detail.PIGSTY) amount = taskdata;
        else
        {
            amount = taskdata;
            // The floor at zero limits only detail.data; the returned amount is taskdata in both
            // branches.
            detail.data = Math.max(0, detail.data-amount);
        }

        return amount;
    }

    public static int getWater(int task, Placeable placeable, int amount)
    {
        // Happiness is changed only for an amount of exactly 1, using the fountain value for the
        // building's tech level, or level 0 when the placeable is not a Bldg.
        if(amount == 1)
        {
            int tech = 0;
            // The task value itself is returned unchanged.
            if(placeable instanceof Bldg) tech = ((Bldg) placeable).tech;
            Eco.modifyHappiness(Data.HAPPINESS_FOUNTAIN[tech]);
        }

        return task;
    }

    /**
     * amount is how much to eat. It must fit in the low 16 bits, since the eaten stock type
     * is ORed above it. Foods are tried in the order set by pref: 0 tries fish first, 1 meat
     * first, 2 bread first. Each food must cover the whole amount on its own. Returns amount |
     * stock type, or 0 if no food had enough or pref is outside 0..2.
     */
    public static int getFood(int amount, int pref)
    {
        switch(pref)
        {
        case 0:
            // rather fish (raw)
            if(stores[2] >= amount)
            {
                stores[2] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_FISH, pref));

                return amount | STOCK_FISH;
            }
            else if(stores[4] >= amount)
            {
                stores[4] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_MEAT, pref));

                return amount | STOCK_MEAT;
            }
            else if(stores[7] >= amount)
            {
                stores[7] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_BREAD, pref));

                return amount | STOCK_BREAD;
            }
            break;

        case 1:
            // rather meat (cooked)
            if(stores[4] >= amount)
            {
                stores[4] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_MEAT, pref));

                return amount | STOCK_MEAT;
            }
            else if(stores[2] >= amount)
            {
                stores[2] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_FISH, pref));

                return amount | STOCK_FISH;
            }
            else if(stores[7] >= amount)
            {
                stores[7] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_BREAD, pref));

                return amount | STOCK_BREAD;
            }
            break;

        case 2:
            // refined rather
            if(stores[7] >= amount)
            {
                stores[7] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_BREAD, pref));

                return amount | STOCK_BREAD;
            }
            else if(stores[4] >= amount)
            {
                stores[4] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_MEAT, pref));

                return amount | STOCK_MEAT;
            }
            else if(stores[2] >= amount)
            {
                stores[2] -= amount;
                modifyHappiness(Data.getStockHappiness(STOCK_FISH, pref));

                return amount | STOCK_FISH;
            }
            break;
        }

        return 0;
    }

    public static int getStockpile(int stock)
    {
        // Returns kind | amount, for example gold with 250 in store gives 0x110000 | 250; an
        // amount above 65535 would corrupt the kind bits.
        int type = (stock & STOCK_MASK);

        return (type | stores[type >> 16]);
    }

    public static int getStockAmount(int stock)
    {
        return stores[(stock & STOCK_MASK) >> 16];
    }

    public static void setStockpile(int[] stockpile)
    {
        // Only the kinds listed are overwritten; kinds missing from the array keep their current
        // amounts.
        for(int i=0; i<stockpile.length; i++)
        {
            final int index = (stockpile[i] & STOCK_MASK) >> 16;
            final int data = stockData(stockpile[i]);

            stores[index] = data;
        }
    }

    public static void addStockpile(int stockpile)
    {
        final int index = stockType(stockpile) >> 16;
        final int data  = stockData(stockpile);

        // No clamp is applied here, so the store may go past maxstorage until clampStockpile runs.
        stores[index] += data;
    }

    public static void addStockpile(int[] stockpile)
    {
        for(int i=0; i<stockpile.length; i++)
        {
            final int index = stockType(stockpile[i]) >> 16;
            final int data  = stockData(stockpile[i]);

            stores[index] += data;
        }
    }

    public static void subStockpile(int[] stockpile)
    {
        for(int i=0; i<stockpile.length; i++)
        {
            // STOCK_NULL entries are skipped; amounts may go below zero here, since nothing clamps
            // until clampStockpile.
            if(stockpile[i] == STOCK_NULL) continue;

            final int index = stockType(stockpile[i]) >> 16;
            final int data  = stockData(stockpile[i]);

            stores[index] -= data;
        }
    }

    /**
     * stock is a stock type such as STOCK_WOOD, not an array index.
     */
    public static void increment(int stock)
    {
        // No bounds or capacity check; the value can exceed maxstorage until clampStockpile runs.
        stores[stock >> 16]++;
    }

    public static void decrement(int stock)
    {
        stores[stock >> 16]--;
    }

    public static void clampStockpile()
    {
        for(int i=0; i<stores.length; i++)
        {
            // Index 17 is the gold slot, held to 0..9999 rather than to the storage limit.
            if(i == 17) // gold
            {
                stores[i] = Math.min(stores[i], 9999);
                stores[i] = Math.max(stores[i], 0);
            }
            else
            {
                // Every other slot, including the happiness mirror at 16, is held to
                // 0..maxstorage.
                stores[i] = Math.min(stores[i], maxstorage);
                stores[i] = Math.max(stores[i], 0);
            }
        }
    }

    public static void clearStockpile()
    {
        for(int i=0; i<stores.length; i++)
        {
            stores[i] = 0;
        }
    }

    public static void cheatStocks()
    {
        for(int i=0; i<stores.length; i++)
        {
            // The loop index is shifted back into a stock kind so it can be compared with the
            // constants that are excluded.
            int stock = i << 16;
            if(stock != Eco.STOCK_SOLDIER &&
                            stock != Eco.STOCK_PROPAGANDIE &&
                            stock != Eco.STOCK_TOWNETTE &&
                            stock != Eco.STOCK_ROYAL &&
                            stock != Eco.STOCK_GOLD)
            {
                // The happiness mirror at index 16 is filled as well, but the happiness field
                // itself is left as it was.
                stores[i] = maxstorage;
            }
        }
    }

    public static void modifyHappiness(int delta)
    {
        // logMessage has an empty body, so the string is built without being used.
        logMessage("modifyHappiness("+(delta > 0 ? "+" : "")+delta+")");

        // For example, happiness 95 with delta +10 becomes 100, and 3 with delta -5 becomes 0.
        happiness = Math.max(0, Math.min(100, happiness+delta));
        stores[16] = happiness;
    }

    public static int getTradeDemand(int taskstock)
    {
        return demands[(taskstock & STOCK_MASK) >> 16];
    }

    public static int getTradeSupply(int taskstock)
    {
        return supplies[(taskstock & STOCK_MASK) >> 16];
    }

    public static int getTradePrice(int taskstock)
    {
        return prices[(taskstock & STOCK_MASK) >> 16];
    }

    /**
     * Stores a reference for traderArrived to apply later; the live demands change only when a
     * trader arrives.
     */
    public static void setDemands(int[] levels)
    {
        demands_level = levels;
    }

    public static void setPrices(int[] prices)
    {
        // Only the kinds listed get a new price; each entry packs the kind and the price in the
        // stock layout.
        for(int i=0; i<prices.length; i++)
        {
            final int index = (prices[i] & STOCK_MASK) >> 16;
            final int data  = stockData(prices[i]);

            Eco.prices[index] = data;
        }
    }

    public static void setSupplies(int[] levels)
    {
        supplies_level = levels;
    }

    public static int stockData(int stock)
    {
        return stock & STOCK_MASK_DATA;
    }

    public static int stockType(int stock)
    {
        return stock & STOCK_MASK;
    }

    public static void resetDemands(int[] bounds)
    {
        // A null table returns before the zeroing, so the current demands stay in place rather
        // than being cleared.
        if(bounds == null) return;
        for(int i=0; i<demands.length; i++)
        {
            demands[i] = 0;
        }
        for(int i=0; i<bounds.length; i++)
        {
            final int index = (bounds[i] & STOCK_MASK) >> 16;
            final int data  = stockData(bounds[i]);

            // Kinds missing from bounds stay at 0 after the zeroing above.
            demands[index] = data;
        }
    }

    public static void resetSupplies(int[] bounds)
    {
        if(bounds == null) return;
        for(int i=0; i<supplies.length; i++)
        {
            supplies[i] = 0;
        }
        for(int i=0; i<bounds.length; i++)
        {
            final int index = (bounds[i] & STOCK_MASK) >> 16;
            final int data  = stockData(bounds[i]);

            supplies[index] = data;
        }
    }

    public static void clearTrade()
    {
        trade = false;
        for(int i=0; i<stores.length; i++)
        {
            prices[i] = 0;
            supplies[i] = 0;
            demands[i] = 0;
        }
        supplies_level = null;
        demands_level = null;
        // next = -1 makes updateTrader return at once.
        setupTrade(-1, 0, 0, 0, 0);
    }

    public static boolean sell(int taskstock)
    {
        final int index = taskstock >> 16;
        // Sells one unit: the demand drops by one and the market's supply rises by one, and the
        // price is added to gold without the 9999 cap, which clampStockpile applies later.
        if(demands[index] > 0 &&
                        stores[index] > 0)
        {
            demands[index]--;
            supplies[index]++;
            stores[STOCK_GOLD >> 16] += prices[index];
            stores[index]--;

            Sound.play(Sounds.GUI_MONEY);

            return true;
        }
        return false;
    }

    public static boolean buy(int taskstock)
    {
        // Reads the gold amount from the low 16 bits of the packed value; the 9999 gold cap keeps
        // it inside that range.
        final int money = stockData(getStockpile(STOCK_GOLD));
        final int index = taskstock >> 16;
        // Buys one unit only if gold covers the price, the trader still has supply and the store
        // is below maxstorage.
        if(money >= prices[index] &&
                        supplies[index] > 0 &&
                        stores[index] < maxstorage)
        {
            demands[index]++;
            supplies[index]--;
            stores[STOCK_GOLD >> 16] -= prices[index];
            stores[index]++;

            Sound.play(Sounds.GUI_MONEY);

            return true;
        }
        return false;
    }

    public static boolean canTrade()
    {

        // Since + binds before > and > before |, this reads trade | (sum of row 11 of
        // Bldg.committed > 0); the non-short-circuit | evaluates both sides.
        return trade |
                        Bldg.committed[11][0] +
                                        Bldg.committed[11][1] +
                                        Bldg.committed[11][2] > 0;
    }

    public static void traderArrived()
    {
        trade = true;
        // Refills the market from the level tables that were set earlier; if none were set, the
        // current values stay.
        resetSupplies(supplies_level);
        resetDemands(demands_level);
        // The script hook runs after the trade flag changes, so scripts see the new state.
        Scripts.hookTrader();
        Sound.play(Sounds.AMBIENT_MARKET);
    }

    public static void traderLeft()
    {
        trade = false;
        Scripts.hookTrader();
        Sound.play(Sounds.AMBIENT_MARKET);
    }

    public static void setupTrade(int next, int mintime, int maxtime, int minstay, int maxstay)
    {
        traderNext = next;
        traderMinInterval = mintime;
        traderMaxInterval = maxtime;
        traderMinStay = minstay;
        traderMaxStay = maxstay;
    }

    public static void updateTrader()
    {
        if(traderNext == -1) return;

        // While trade is open, the stay ends on traderNext and the next arrival is drawn from the
        // interval range; while it is closed, arrival comes on traderNext and the departure is
        // drawn from the stay range.
        if(trade)
        {
            if(Game.day >= traderNext)
            {
                // traderNext is rescheduled before traderLeft runs, so its hook sees the new date.
                traderNext = Game.day + Util.random(traderMinInterval,
                                traderMaxInterval);

                traderLeft();
            }
        }
        else
        {
            if(Game.day >= traderNext)
            {
                traderNext = Game.day + Util.random(traderMinStay,
                                traderMaxStay);

                traderArrived();
            }
        }
    }

    public static void serialize(DataOutputStream data) throws IOException
    {
        // Clamping first means the saved amounts are always within their bounds.
        clampStockpile();

        Util.writeArray(data, stores);
        Util.writeArray(data, demands);
        Util.writeArray(data, supplies);
        data.writeInt(maxstorage);
        data.writeInt(happiness);
        data.writeBoolean(trade);
        data.writeInt(traderNext);
        data.writeInt(traderMinInterval);
        data.writeInt(traderMaxInterval);
        data.writeInt(traderMinStay);
        data.writeInt(traderMaxStay);
        // The level tables can be null; the write must match what restore reads back at the same
        // place.
        Util.writeArray(data, demands_level);
        Util.writeArray(data, supplies_level);
        data.writeInt(Campaign.techLevel);
        data.writeInt(Campaign.techProgress);
        data.writeInt(Campaign.techMax);
    }

    public static void restore(DataInputStream data) throws IOException
    {
        // Field order must match serialize exactly; the array lengths come from the stream, not
        // from STOCK_COUNT.
        stores = Util.readArray(data);
        demands = Util.readArray(data);
        supplies = Util.readArray(data);
        maxstorage = data.readInt();
        happiness = data.readInt();
        trade = data.readBoolean();
        traderNext = data.readInt();
        traderMinInterval = data.readInt();
        traderMaxInterval = data.readInt();
        traderMinStay = data.readInt();
        traderMaxStay = data.readInt();
        demands_level = Util.readArray(data);
        supplies_level = Util.readArray(data);

        // Campaign tech state travels in this record, so it is written and read at the end of it.
        Campaign.techLevel = data.readInt();
        Campaign.techProgress = data.readInt();
        Campaign.techMax = data.readInt();
    }

    private static final void logMessage(String msg)
    {
    }

    public static int taskData(int task)
    {
        // The low 24 bits hold a task's parameters, for example a stock kind and amount for the
        // get and bring steps.
        return task & TASK_MASK_DATA;
    }

    public static int taskType(int task)
    {
        return task & TASK_MASK;
    }
}
