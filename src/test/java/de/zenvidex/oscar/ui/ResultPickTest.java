package de.zenvidex.oscar.ui;

import static org.junit.Assert.assertEquals;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;

import java.util.Vector;

import org.junit.Test;

/** A search hit that the user clicks in the result list becomes the current module. */
public class ResultPickTest {

    @Test
    public void pickedResultBecomesTheCurrentModule() throws Exception {
        TestGui.mainFrame();
        InfoModuleDB db = TestDatabase.open();
        String stamp = "pick " + System.nanoTime();
        InfoModule im = new InfoModule(new ModuleKey(db.getLanguageByName("DE"), db.getInfTypeByName("TH")));
        im.setContent("<p>picked</p>");
        im.getKey().getRecordStringKey().setDescription(stamp);
        im.putContentIntoDB(false);

        SearchExpression ex = new SearchExpression();
        ex.attribute = SearchExpression.DESCR;
        ex.value = stamp;
        Vector search = new Vector();
        search.add(ex);
        Vector found = db.searchModules(search, true, true);
        assertEquals(1, found.size());

        // CommandActionListener.searching fills the list; the user clicks the hit
        TestGui.onEdt(() -> {
            ModuleList.getInstance().setList(found);
            ModuleList.getInstance().setSelectedIndex(0);
            return null;
        });

        InfoModule current = ModuleClipboard.getInstance().getModule();
        assertEquals(im.getInfobitPk(), current.getInfobitPk());
        assertEquals("<p>picked</p>", current.getContentAsString());
    }
}
