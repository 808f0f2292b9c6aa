/*
 * Drives Sip and its server dialog LoadNGo through AWT events and reflection on private fields,
 * with the server end held on a loopback ServerSocket. The ini file Sip.filename is deleted before
 * each test or written by ini; its first ten lines are hotkeys and the lines after that are host
 * and port pairs. open picks the first pair, clicks Open and accepts the connection, so a test can
 * read and write as the server. Work Sip does on other threads is awaited by polling with waitFor.
 */
package com.quavodor.sip;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SipTest {
    Sip sip;
    TextArea out,in;
    ServerSocket server;

    @Before
    public void setUp() throws Exception
    {
        // Removes any file left by an earlier test, so a test that writes no ini starts with no
        // hotkeys and no pairs.
        new File(Sip.filename).delete();
        sip=new Sip();
        out=(TextArea)field(sip,"textArea1");
        in=(TextArea)field(sip,"textArea2");
        // Port 0 lets the system choose a free port, so tests read it back with getLocalPort.
        server=new ServerSocket(0,50,InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception
    {
        // sip.C exists even when nothing was opened, and disconnect then has no socket to close.
        Connector c=sip.C;
        c.disconnect();
        // a running connector ends by showing the server dialog again
        if(c.isAlive())
            waitFor(() -> sip.L.isShowing());
        if(sip.L!=null)
            EventQueue.invokeAndWait(() -> sip.L.closeDialog(null));
        // Bounded, so a connector stuck in a read cannot hang the suite.
        c.join(5000);
        sip.dispose();
        server.close();
    }

    @Test(timeout=20000)
    public void dialogReadsHotkeysAndPairs() throws Exception
    {
        // Empty hotkey lines come back as null, and beta is skipped because x is not a port, so
        // only two pairs load.
        ini("h0","","h2","","","","","","","","alpha","23","beta","x","gamma","4000");
        LoadNGo d=showDialog();
        // The list is filled after the dialog shows, so listIndex is polled rather than read at
        // once.
        waitFor(() -> d.listIndex==2);
        assertEquals("h0",sip.hotkeys[0]);
        assertNull(sip.hotkeys[1]);
        assertEquals("h2",sip.hotkeys[2]);
        assertEquals("alpha",d.theList[0]);
        assertEquals(23,d.thePorts[0]);
        assertEquals("gamma",d.theList[1]);
        assertEquals(4000,d.thePorts[1]);
        assertEquals(2,((List)field(d,"list2")).getItemCount());
    }

    @Test
    public void addNewAddsNewPairsOnly() throws Exception
    {
        LoadNGo d=new LoadNGo(sip,true);
        add(d,"alpha","23");
        add(d,"alpha","23");
        add(d,"beta","x");
        assertEquals(1,d.listIndex);
        assertEquals(1,((List)field(d,"list2")).getItemCount());
        assertEquals(Arrays.asList("alpha","23"),Files.readAllLines(Paths.get(Sip.filename)).subList(10,12));
    }

    @Test(timeout=20000)
    public void deleteRemovesSelectedPair() throws Exception
    {
        ini("","","","","","","","","","","a","1","b","2","c","3");
        LoadNGo d=showDialog();
        waitFor(() -> d.listIndex==3);
        List l=(List)field(d,"list2");
        l.select(0);
        // button4 removes the selected pair from the list and rewrites the file without it; the
        // Delete key below does the same.
        click((Component)field(d,"button4"));
        assertEquals(2,l.getItemCount());
        assertEquals("b",d.theList[0]);
        assertEquals(Arrays.asList("b","2","c","3"),Files.readAllLines(Paths.get(Sip.filename)).subList(10,14));
        l.select(0);
        key(l,KeyEvent.KEY_PRESSED,0,KeyEvent.VK_DELETE,KeyEvent.CHAR_UNDEFINED);
        assertEquals(1,l.getItemCount());
        assertEquals(Arrays.asList("c","3"),Files.readAllLines(Paths.get(Sip.filename)).subList(10,12));
    }

    @Test(timeout=20000)
    public void openShowsWhatTheServerSends() throws Exception
    {
        Socket peer=open();
        peer.getOutputStream().write("welcome\r\n".getBytes());
        waitFor(() -> out.getText().contains("welcome"));
        assertFalse(sip.L.isShowing());
    }

    @Test(timeout=20000)
    public void openWhereNothingListensKeepsDialog() throws Exception
    {
        int port=server.getLocalPort();
        // Closing the listener makes the connection refused, so the dialog stays, the reason with
        // the port appears in the output, and the connector is never started.
        server.close();
        LoadNGo d=pickAndOpen(port);
        assertTrue(d.isShowing());
        assertTrue(out.getText().contains(""+port));
        assertFalse(sip.C.isAlive());
    }

    @Test(timeout=20000)
    public void enterSendsCommandAndHistoryWalks() throws Exception
    {
        Socket peer=open();
        for(String cmd : new String[]{"a","b"})
        {
            // the X11 peer has put the newline in before the key typed arrives
            in.setText(cmd+"\n");
            // Enter echoes the line to the output, sends it with CRLF and clears the input; 6
            // bytes are a\r\n plus b\r\n.
            key(in,KeyEvent.KEY_TYPED,0,KeyEvent.VK_UNDEFINED,'\n');
        }
        assertEquals("a\nb\n",out.getText());
        assertEquals("",in.getText());
        assertEquals("a\r\nb\r\n",read(peer,6));
        // Two Up presses reach b, then a; the first Down leaves a in place and the second brings
        // back b.
        String[] walk={"b","a","a","b"};
        int[] keys={KeyEvent.VK_UP,KeyEvent.VK_UP,KeyEvent.VK_DOWN,KeyEvent.VK_DOWN};
        for(int i=0;i<keys.length;i++)
        {
            key(in,KeyEvent.KEY_PRESSED,0,keys[i],KeyEvent.CHAR_UNDEFINED);
            assertEquals(walk[i],in.getText());
        }
    }

    @Test(timeout=20000)
    public void hotkeyStoresAndPlays() throws Exception
    {
        Socket peer=open();
        in.setText("n~look~say");
        key(in,KeyEvent.KEY_PRESSED,InputEvent.SHIFT_DOWN_MASK,KeyEvent.VK_F2,KeyEvent.CHAR_UNDEFINED);
        assertEquals("n~look~say",sip.hotkeys[2]);
        assertEquals("n~look~say",Files.readAllLines(Paths.get(Sip.filename)).get(2));
        in.setText("");
        // Plain F2 sends each part before the last tilde as a line and leaves the last part in the
        // input; 9 bytes are n\r\n plus look\r\n.
        key(in,KeyEvent.KEY_PRESSED,0,KeyEvent.VK_F2,KeyEvent.CHAR_UNDEFINED);
        assertEquals("n\r\nlook\r\n",read(peer,9));
        assertEquals("say",in.getText());
    }

    @Test(timeout=20000)
    public void outputAreaCopiesOnCtrlXAndTakesNoEdits() throws Exception
    {
        showDialog().closeDialog(null);
        java.util.List<KeyEvent> pressed=new java.util.ArrayList<>();
        // Sip's own key handling runs before this listener and dispatches a Ctrl+C to out, which
        // arrives here ahead of the consumed Ctrl+X, giving two events with the copy first.
        out.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                pressed.add(e);
            }
        });
        out.setText("secret");
        out.selectAll();
        assertTrue(key(out,KeyEvent.KEY_PRESSED,InputEvent.CTRL_DOWN_MASK,KeyEvent.VK_X,(char)24).isConsumed());
        assertEquals(2,pressed.size());
        KeyEvent copy=pressed.get(0);
        assertEquals(KeyEvent.VK_C,copy.getKeyCode());
        assertEquals((char)3,copy.getKeyChar());
        assertTrue(copy.isControlDown());
        assertEquals("secret",out.getText());
        // A plain letter is consumed too, so the output area takes no typing.
        assertTrue(key(out,KeyEvent.KEY_PRESSED,0,KeyEvent.VK_A,'a').isConsumed());
    }

    @Test
    public void writeOutDropsOldestOnceFull()
    {
        // Expected trace: 12240 x plus y gives 12241 with nothing dropped; z then drops the oldest
        // 2048 chars and adds one, leaving 10194 and still ending xyz.
        char[] full=new char[12240];
        Arrays.fill(full,'x');
        sip.writeOut(new String(full));
        sip.writeOut("y");
        assertEquals(12241,out.getText().length());
        sip.writeOut('z');
        assertEquals(12241-2048+1,out.getText().length());
        assertTrue(out.getText().endsWith("xyz"));
    }

    @Test(timeout=20000)
    public void serverClosingShowsDialogAgain() throws Exception
    {
        Socket peer=open();
        sip.writeOut("old");
        // The read in run ends, the dialog shows again and the output is cleared, so old is gone.
        peer.close();
        waitFor(() -> sip.L.isShowing());
        assertEquals("",out.getText());
    }

    // the main window shows the server dialog over itself as it opens
    LoadNGo showDialog() throws Exception
    {
        sip.setVisible(true);
        waitFor(() -> sip.L!=null&&sip.L.isShowing());
        return sip.L;
    }

    LoadNGo pickAndOpen(int port) throws Exception
    {
        // Ten empty hotkey lines, then one pair.
        ini("","","","","","","","","","","localhost",""+port);
        LoadNGo d=showDialog();
        waitFor(() -> d.listIndex==1);
        ((List)field(d,"list2")).select(0);
        click((Component)field(d,"button1"));
        return d;
    }

    Socket open() throws Exception
    {
        LoadNGo d=pickAndOpen(server.getLocalPort());
        Socket peer=server.accept();
        // Reads fail after 5 seconds instead of hanging when fewer bytes arrive than read expects.
        peer.setSoTimeout(5000);
        // The dialog hides once the connection is made.
        assertFalse(d.isShowing());
        return peer;
    }

    void add(LoadNGo d,String host,String port) throws Exception
    {
        ((TextField)field(d,"textField2")).setText(host);
        ((TextField)field(d,"textField1")).setText(port);
        click((Component)field(d,"button3"));
    }

    static String read(Socket s,int n) throws Exception
    {
        byte[] b=new byte[n];
        // Blocks until exactly n bytes arrive, so n must equal the bytes expected.
        new DataInputStream(s.getInputStream()).readFully(b);
        return new String(b);
    }

    static void ini(String... lines) throws Exception
    {
        FileWriter F=new FileWriter(Sip.filename);
        for(String l : lines)
            F.write(l+"\r\n");
        F.close();
    }

    static Object field(Object o,String name) throws Exception
    {
        // Finds only fields declared in the object's own class, and setAccessible lets private
        // ones be read.
        Field f=o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static KeyEvent key(Component c,int id,int mods,int code,char ch)
    {
        KeyEvent e=new KeyEvent(c,id,System.currentTimeMillis(),mods,code,ch);
        // dispatchEvent delivers on the calling thread, so isConsumed is final once this returns.
        c.dispatchEvent(e);
        return e;
    }

    static void click(Component c) throws Exception
    {
        // Runs on the event thread and waits, so the click handler has finished when click
        // returns.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,1,1,1,false)));
    }

    static void waitFor(BooleanSupplier b) throws Exception
    {
        // Polls for up to about 10 seconds, below the 20 second test timeout, so a miss fails with
        // an assertion.
        for(int i=0;i<200&&!b.getAsBoolean();i++)
            Thread.sleep(50);
        assertTrue(b.getAsBoolean());
    }
}
