/*
 * Shows a modal picker of saved host and port entries where the user can add, delete or open one.
 * The entries live in the parallel arrays theList and thePorts. Their first listIndex slots hold
 * the live entries, in the same order as the rows of list2. When the window opens it centres
 * itself and reads the Sip.filename file: the first ten lines fill the parent's hotkeys, and the
 * rest fill the list. Every add or delete rewrites that file through the parent's save. Opening an
 * entry replaces the parent's C with a new Connector and closes the dialog only when connect
 * returns an empty string.
 */
package com.quavodor.sip;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Calendar;

public class LoadNGo extends java.awt.Dialog {
    /**
     * Parallel to thePorts: slot i of both describes row i of list2, and only slots below
     * listIndex are live.
     */
    public String[] theList=new String[100];
    public int[] thePorts=new int[100];

    /**
     * The parent is cast to Sip, so any other Frame throws ClassCastException; myParent is needed
     * later for connecting, saving and reading hotkeys.
     */
    public LoadNGo(java.awt.Frame parent, boolean modal) {
	 super(parent, modal);
             myParent=(Sip)parent;
        initComponents();
	setResizable(false);
        pack();
    }
    private void initComponents() {//GEN-BEGIN:initComponents
        list2 = new java.awt.List();
        button1 = new java.awt.Button();
        button2 = new java.awt.Button();
        textField2 = new java.awt.TextField();
        textField1 = new java.awt.TextField();
        button3 = new java.awt.Button();
        button4 = new java.awt.Button();
        label1 = new java.awt.Label();
        label2 = new java.awt.Label();

        // With no layout manager, every component is placed only by the absolute setBounds calls
        // below, so moving one means editing its coordinates.
        setLayout(null);

        setModal(true);
        setTitle("Sip v1.1              (c)2001 Alex Sample");
        setBackground(java.awt.Color.yellow);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }

            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }

            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // A monospaced font keeps the ports lined up, because each row pads the host to exactly 30
        // characters.
        list2.setFont(new java.awt.Font("Monospaced", 0, 11));
        list2.setBackground(java.awt.Color.white);
        list2.setForeground(java.awt.Color.black);
        list2.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                list2ItemStateChanged(evt);
            }
        });
        list2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                list2KeyPressed(evt);
            }
        });
        list2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                list2MouseClicked(evt);
            }
        });

        add(list2);
        list2.setBounds(10, 30, 255, 130);

        button1.setFont(new java.awt.Font("Dialog", 0, 11));
        button1.setLabel("Open");
        button1.setBackground(new java.awt.Color(224, 204, 152));
        button1.setForeground(java.awt.Color.black);
        button1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                button1KeyPressed(evt);
            }
        });
        button1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                button1MouseClicked(evt);
            }
        });

        add(button1);
        button1.setBounds(270, 30, 50, 30);

        button2.setFont(new java.awt.Font("Dialog", 0, 11));
        button2.setLabel("Exit");
        button2.setBackground(new java.awt.Color(224, 204, 152));
        button2.setForeground(java.awt.Color.black);
        button2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                button2KeyPressed(evt);
            }
        });
        button2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                button2MouseClicked(evt);
            }
        });

        add(button2);
        button2.setBounds(270, 130, 50, 30);

        textField2.setBackground(java.awt.Color.white);
        textField2.setFont(new java.awt.Font("Dialog", 0, 11));
        textField2.setForeground(java.awt.Color.black);
        // textField2 holds the host and textField1 the port of an entry being added or viewed;
        // these are only starting defaults.
        textField2.setText("localhost");
        add(textField2);
        textField2.setBounds(50, 160, 215, 20);

        textField1.setBackground(java.awt.Color.white);
        textField1.setFont(new java.awt.Font("Dialog", 0, 11));
        textField1.setForeground(java.awt.Color.black);
        textField1.setText("23");
        add(textField1);
        textField1.setBounds(50, 190, 60, 20);

        button3.setFont(new java.awt.Font("Dialog", 0, 11));
        button3.setLabel("Add New");
        button3.setBackground(new java.awt.Color(224, 204, 152));
        button3.setForeground(java.awt.Color.black);
        button3.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                button3KeyPressed(evt);
            }
        });
        button3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                button3MouseClicked(evt);
            }
        });

        add(button3);
        button3.setBounds(120, 190, 50, 20);

        button4.setFont(new java.awt.Font("Dialog", 0, 11));
        button4.setLabel("Delete");
        button4.setBackground(new java.awt.Color(224, 204, 152));
        button4.setForeground(java.awt.Color.black);
        button4.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                button4KeyPressed(evt);
            }
        });
        button4.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                button4MouseClicked(evt);
            }
        });

        add(button4);
        button4.setBounds(180, 190, 50, 20);

        label1.setFont(new java.awt.Font("Dialog", 0, 11));
        label1.setBackground(java.awt.Color.yellow);
        label1.setForeground(java.awt.Color.black);
        label1.setText("Server:");
        add(label1);
        label1.setBounds(10, 160, 40, 20);

        label2.setFont(new java.awt.Font("Dialog", 0, 11));
        label2.setBackground(java.awt.Color.yellow);
        label2.setForeground(java.awt.Color.black);
        label2.setText("Port:");
        add(label2);
        label2.setBounds(10, 190, 40, 20);

        
    }//GEN-END:initComponents
    
    /**
     * Two clicks on the same row within two seconds count as a double click and open that entry.
     * For example, clicking row 3 and then row 3 again 1.5 s later passes both tests.
     */
    final void list2MouseClicked (java.awt.event.MouseEvent evt)
    {
	Calendar twoSecondsAgo=Calendar.getInstance();
	twoSecondsAgo.add(Calendar.SECOND,(-2));
	if((lastClick.after(twoSecondsAgo))&&(lastClickedOn==list2.getSelectedIndex()))
	   button1MouseClicked (null);
	// The click is recorded only after the check, so the check always compares against the
	// previous click.
	lastClickedOn=list2.getSelectedIndex();
	lastClick=Calendar.getInstance();
    }
    
    final void button1KeyPressed (java.awt.event.KeyEvent evt)
    {
    	// Accepts key code 13 (carriage return) as well as VK_ENTER (10); the other buttons do the
    	// same.
    	if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == 13) {
    		button1MouseClicked (null);
    	}
    }
    
    final void button1MouseClicked (java.awt.event.MouseEvent evt)
    {
	// Returns with no selection (-1) or a row at or beyond listIndex, so the arrays are never read
	// outside the live entries.
	if((list2.getSelectedIndex()<0)||(list2.getSelectedIndex()>=listIndex))
	   return;
        // The old C is disconnected and replaced before connecting. If connect returns a non-empty
        // string, the dialog stays open and the new, unstarted Connector remains in myParent.C.
        myParent.C.disconnect();
        myParent.C=new Connector();
        if(myParent.C.connect(myParent,theList[list2.getSelectedIndex()], thePorts[list2.getSelectedIndex()]).length()==0)
        {
	    this.closeDialog (null);
            myParent.C.start();
        }
    }
    
    /**
     * The Delete key on the list does the same as the Delete button.
     */
    final void list2KeyPressed (java.awt.event.KeyEvent evt)
    {
    	if((evt.getKeyCode()==KeyEvent.VK_DELETE)
	&&(list2.getSelectedIndex()>=0)
	&&(list2.getSelectedIndex()<listIndex)
	&&(listIndex>0))
	{
	    // Shifts later entries left by one to keep the arrays packed. Example: with listIndex 4,
	    // deleting row 1 copies slots 2 and 3 into slots 1 and 2, and listIndex becomes 3.
	    for(int i=list2.getSelectedIndex();i<listIndex-1;i++)
	    {
		 theList[i]=theList[i+1];
		 thePorts[i]=thePorts[i+1];
	    }
	    listIndex--;
	    // Runs after the shift so getSelectedIndex still names the removed row; the list and the
	    // arrays stay in the same order.
	    list2.remove(list2.getSelectedIndex());
	    this.textField1.setText("");
	    this.textField2.setText("");
            // Rewrites the whole file with the current hotkeys and the remaining entries.
            myParent.save(theList,thePorts,listIndex,myParent.hotkeys);
    	}
    }
    
    final void button2KeyPressed (java.awt.event.KeyEvent evt)
    {
    	if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == 13) {
    		button2MouseClicked (null);
    	}
    }
    
    final void button3KeyPressed (java.awt.event.KeyEvent evt)
    {
    	if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == 13) {
    		button3MouseClicked (null);
    	}
    }
    
    final void button4KeyPressed (java.awt.event.KeyEvent evt)
    {
    	if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == 13) {
    		button4MouseClicked (null);
    	}
    }
    
    /**
     * Ends the whole JVM, not just the dialog.
     */
    final void button2MouseClicked (java.awt.event.MouseEvent evt)
    {
       System.exit(0);
    }
    
    /**
     * Copies the chosen entry into the edit fields; the bounds check skips a row outside the live
     * entries.
     */
    private void list2ItemStateChanged (java.awt.event.ItemEvent evt)
    {
           if((list2.getSelectedIndex()<listIndex)&&(list2.getSelectedIndex()>=0))
	   {
	        textField2.setText(theList[list2.getSelectedIndex()]);
	        textField1.setText(""+thePorts[list2.getSelectedIndex()]);
           }
    }
    
    final void formWindowClosed (java.awt.event.WindowEvent evt)
    {
    }
    
    final void button4MouseClicked (java.awt.event.MouseEvent evt)
    {
	// Same removal as pressing Delete on the list; see list2KeyPressed.
	if((list2.getSelectedIndex()>=0)&&(list2.getSelectedIndex()<listIndex)&&(listIndex>0))
	{
	    for(int i=list2.getSelectedIndex();i<listIndex-1;i++)
	    {
		 theList[i]=theList[i+1];
		 thePorts[i]=thePorts[i+1];
	    }
	    listIndex--;
	    list2.remove(list2.getSelectedIndex());
	    this.textField1.setText("");
	    this.textField2.setText("");
            myParent.save(theList,thePorts,listIndex,myParent.hotkeys);
	}
    }
    
    final void button3MouseClicked (java.awt.event.MouseEvent evt)
    {
       // An empty host does nothing. If the port fails to parse, the exception is caught below and
       // printed, and the fields are left as typed, because the clearing lines are skipped.
       if(textField2.getText().length()>0)
       {
	 try{
	 boolean putit=true;
	 int port=Integer.parseInt(textField1.getText().trim());
	 // An entry with the same trimmed host and the same port is not added again, but the fields
	 // are still cleared.
	 for(int i=0;i<listIndex;i++)
	 {
	    if((theList[i].equals(textField2.getText().trim()))&&(port==thePorts[i]))
	      putit=false;
	 }
	 if(putit)
	 {
	      theList[listIndex]=textField2.getText().trim();
	      thePorts[listIndex]=port;
	      // The row text is the host padded with 30 spaces and cut to 30 characters, then a space
	      // and the port. For example, "localhost" becomes "localhost", then 21 spaces, then "
	      // 23"; a longer host is cut in the row only.
	      list2.add(((theList[listIndex].trim())+"                              ").substring(0,30)+" "+thePorts[listIndex]);
              listIndex++;
              myParent.save(theList,thePorts,listIndex,myParent.hotkeys);
	 }
	 textField1.setText("");
	 textField2.setText("");
	 }catch(Exception e)
	 {
	 e.printStackTrace();
	 }
       }
    }

    /**
     * Count of live entries, and so also the next free slot in both arrays.
     */
    int listIndex=0;
    // the file holds ten hotkey lines, followed by pairs of host and port lines
    public void getTheList()
    {
	// A missing file is ignored silently, so the first run starts with an empty list and null
	// hotkeys.
	try{
	FileReader F=new FileReader(Sip.filename);
        BufferedReader B=new BufferedReader(F);
        String text="";
        String portLine="";
        int hotkeyLine=0;
        // The loop ends when ready reports nothing more to read or a read returns null.
        while((text!=null)&&(B.ready()))
        {
           text=B.readLine();
           if(text!=null)
           {
           // The first ten lines go to hotkey slots by position; an empty line still uses up a
           // slot but leaves that slot's value unchanged.
           if(hotkeyLine<10)
           {
             if(text.length()>0)
               this.myParent.hotkeys[hotkeyLine]=text;
             hotkeyLine++;
           }
           else
           {
             // After the hotkeys, each line is a host and the line after it is its port; a final
             // host with no port line is dropped.
             portLine=B.readLine();
             if(portLine!=null)
	     {
                try{
	        // The port is parsed before the row is added or listIndex moves, so an unparsable port
	        // skips the pair without putting the list and the arrays out of step.
	        thePorts[listIndex]=Integer.parseInt(portLine.trim());
                list2.add(((text.trim())+"                              ").substring(0,30)+" "+thePorts[listIndex]);
                // Stored untrimmed, while the row shows the trimmed host.
                theList[listIndex]=text;
                listIndex++;
                }catch(Exception e)
                {e.printStackTrace();}
	     }
	   }
	   }
        }
	F.close();
        }catch(FileNotFoundException e)
	{

	}catch(Exception e)
	{
		e.printStackTrace();
	}
    }

    final void formWindowOpened (java.awt.event.WindowEvent evt)
    {
       Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
       int w=350; int h=230;
       // Centres a fixed 350 by 230 dialog before loading the entries.
       this.setBounds((screenSize.width-w)/2,(screenSize.height-h)/2, w, h);
       getTheList();
    }

    final void closeDialog(java.awt.event.WindowEvent evt)
    {
        // Hides the dialog and releases its native resources; used for the window close and after
        // a successful open.
        setVisible(false);
        dispose();
    }

    /**
     * Does nothing; the program is started from Sip.main.
     */
    public static void main(String args[])
    {

    }
    private java.awt.List list2;
    private java.awt.Button button1;
    private java.awt.Button button2;
    private java.awt.TextField textField2;
    private java.awt.TextField textField1;
    private java.awt.Button button3;
    private java.awt.Button button4;
    private java.awt.Label label1;
    private java.awt.Label label2;
    /**
     * Set by the constructor.
     */
    public Sip myParent=null;
    /**
     * Time and row of the previous list click, used by the double-click check; -1 means no row
     * yet.
     */
    Calendar lastClick=Calendar.getInstance();
    int lastClickedOn=-1;
}
