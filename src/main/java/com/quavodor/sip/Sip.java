/*
 * Main window of a line-based terminal: the upper textArea1 shows output and the lower textArea2
 * takes input. When it opens it shows the LoadNGo dialog to choose a server. Enter in the input
 * echoes the line to the output, sends it through C and records it in a history of up to 100
 * commands, browsed with Up and Down. F1 to F10 either run stored hotkey strings or, with a
 * modifier, store the input as one; save writes the hotkeys together with the server list to one
 * file.
 */
package com.quavodor.sip;

import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class Sip extends javax.swing.JFrame {
    int width   = 580;
    int height  = 590;
    int wwidth  = width - 5;
    /**
     * History cursor; -1 means not browsing, and each sent command resets it.
     */
    int pos=-1;
    Vector cmdList=new Vector();
    /**
     * Slot 0 belongs to F10 and slots 1 to 9 to F1 to F9; a value may contain '~' separators.
     */
    String[] hotkeys=new String[10];

    /**
     * A relative path, so it is resolved against the working directory.
     */
    final static String filename="sip.ini";

    public Sip() {
        initComponents();
        pack();
        Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the frame at a fixed size, replacing the size chosen by pack.
        this.setBounds((screenSize.width-width)/2,(screenSize.height-height)/2, width, height);
        this.setResizable(false);
        // Ensures C is not null when LoadNGo first calls disconnect on it.
        C=new Connector();
    }

    private void initComponents() {
        // The size arguments here are overridden by the setBounds calls, because the content pane
        // has no layout manager.
        textArea1=new TextArea("",wwidth,(60),TextArea.SCROLLBARS_BOTH);
        textArea2=new TextArea("",wwidth,height-85,TextArea.SCROLLBARS_VERTICAL_ONLY);

        getContentPane().setLayout(null);

        setTitle("Sip v1.1                 (c) 2001 Alex Sample");
        setFont(new java.awt.Font("Courier New", 0, 10));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }

            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
        });

        textArea1.setBackground(java.awt.Color.white);
        textArea1.setFont(new java.awt.Font("Monospaced", 0, 12));
        textArea1.setForeground(java.awt.Color.black);
        textArea1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                textArea1KeyTyped(evt);
            }
            public void keyPressed(java.awt.event.KeyEvent evt) {
                textArea1KeyPressed(evt);
            }
        });

        getContentPane().add(textArea1);
        textArea1.setBounds(0, 0, wwidth, height-85);

        textArea2.setBackground(java.awt.Color.white);
        textArea2.setFont(new java.awt.Font("Monospaced", 0, 12));
        textArea2.setForeground(java.awt.Color.black);
        textArea2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                textArea2KeyTyped(evt);
            }
        });
        textArea2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                textArea2KeyPressed(evt);
            }
        });

        getContentPane().add(textArea2);
        textArea2.setBounds(0, height-85, wwidth, 60);
    }

    final void formWindowClosed(java.awt.event.WindowEvent evt)
    {

    }

    final void formWindowOpened(java.awt.event.WindowEvent evt)
    {
        showServerDialog();
    }

    public void showServerDialog()
    {
    	textArea1.setText("");
        textArea2.setText("");
        textArea2.requestFocus();
        // The dialog is built once and reused, so its entry arrays stay alive between showings.
        if (L==null) {
        	L=new LoadNGo(this, true);
        }
        L.setBackground(java.awt.Color.yellow);
    	L.repaint();
    	// Because the dialog is modal, show blocks until it is closed.
    	L.show();
    }
    
    // the output area swallows typing; Ctrl-X acts as Ctrl-C, which passes
    final void textArea1KeyTyped (java.awt.event.KeyEvent evt)
    {
       if(evt.getKeyChar()==((char)24))
       {
         evt.setKeyChar((char)3);
       }else
       if(evt.getKeyChar()!=((char)3))
       {
    	 evt.consume();
       }
    }

    final void textArea1KeyPressed (java.awt.event.KeyEvent evt)
    {
       // The peer looks its bindings up by key code, so Ctrl-X is swallowed and a Ctrl-C press
       // sent in its place.
       if(evt.getKeyChar()==((char)24))
       {
         evt.consume();
         textArea1.dispatchEvent(new KeyEvent(textArea1,KeyEvent.KEY_PRESSED,evt.getWhen(),evt.getModifiersEx(),KeyEvent.VK_C,(char)3));
       }else
       if(evt.getKeyChar()!=((char)3))
       {
    	 evt.consume();
       }
    }

    private void doCommand(String text)
    {
    	// Keeps at most 100 commands; the 101st drops the oldest one, at index 0.
    	cmdList.addElement(text);
        if(cmdList.size()>100)
          cmdList.removeElementAt(0);
        pos=-1;
    	// Echoes the command to the output and clears the input before sending it.
    	writeOut(text+'\n');
        textArea2.setText("");
        C.sendOut(text);
    }

    final void textArea2KeyTyped (java.awt.event.KeyEvent evt)
    {
       if((evt.getKeyChar()=='\n')||(evt.getKeyChar()=='\r'))
       {
          // The X11 peer may have put the newline in already; the command holds no line break.
          doCommand(textArea2.getText().replace("\r","").replace("\n",""));
          evt.consume();
       }
    }

    final void textArea2KeyPressed (java.awt.event.KeyEvent evt)
    {
       // Up walks back from the newest command and leaves pos one below the entry shown. With
       // history [a,b,c], Up shows c, b and then a; the next Up wraps around to c.
       if((evt.getKeyCode()==KeyEvent.VK_UP))
       {
           if((pos<0)||(pos>=cmdList.size()))
              pos=cmdList.size()-1;
           if((pos>=0)&&(pos<cmdList.size()))
           {
              textArea2.setText((String)cmdList.elementAt(pos));
              pos--;
           }
           evt.consume();
       }else
       if((evt.getKeyCode()==KeyEvent.VK_DOWN))
       {
           // Down moves pos forward by one. Starting from pos -1 it shows the oldest entry; past
           // the end it leaves the text unchanged, and the next Down starts again at the oldest.
           if((pos<0)||(pos>=cmdList.size()))
              pos=-1;
           pos++;
           if((pos>=0)&&(pos<cmdList.size()))
              textArea2.setText((String)cmdList.elementAt(pos));
           evt.consume();
       }else
       {
          int hotkey=-1;
          switch(evt.getKeyCode())
          {
            case KeyEvent.VK_F1: hotkey=1; break;
            case KeyEvent.VK_F2: hotkey=2; break;
            case KeyEvent.VK_F3: hotkey=3; break;
            case KeyEvent.VK_F4: hotkey=4; break;
            case KeyEvent.VK_F5: hotkey=5; break;
            case KeyEvent.VK_F6: hotkey=6; break;
            case KeyEvent.VK_F7: hotkey=7; break;
            case KeyEvent.VK_F8: hotkey=8; break;
            case KeyEvent.VK_F9: hotkey=9; break;
            case KeyEvent.VK_F10: hotkey=0; break;
          }
          if(hotkey>=0)
          {
            // With Shift, Ctrl or Alt held, the untrimmed input is stored in that slot and the
            // file is rewritten if the dialog exists; blank input leaves the slot unchanged.
            if((evt.isShiftDown())||(evt.isControlDown())||(evt.isAltDown()))
            {
               if(textArea2.getText().trim().length()>0)
               {
                 hotkeys[hotkey]=textArea2.getText();
		 if (L!=null)
		 	save(L.theList, L.thePorts, L.listIndex,hotkeys);
               }
           }else
           if(hotkeys[hotkey]!=null)
           {
              String cmdlets=hotkeys[hotkey];
              // Each part before a '~' is sent as a command, and the rest stays in the input
              // unsent. For example, "ls~pwd~cd " sends "ls" and "pwd" and leaves "cd ". Setting i
              // to -1 restarts the scan at 0 after the increment.
              for(int i=0;i<cmdlets.length();i++)
              {
                if(cmdlets.charAt(i)=='~')
                {
                  doCommand(cmdlets.substring(0,i));
                  cmdlets=cmdlets.substring(i+1);
                  i=-1;
                }
              }
              textArea2.setText(cmdlets);
            }
            // Function keys are consumed whether or not a hotkey was run or stored.
            evt.consume();
          }
       }
    }

    final void formWindowActivated (java.awt.event.WindowEvent evt)
    {
       textArea2.requestFocus();
    }

    final void exitForm(java.awt.event.WindowEvent evt)
    {
        System.exit(0);
    }

    public void writeOut(char chara)
    {
	writeOut(chara+"");
    }

    public void writeOut(String text)
    {
       // Once the output passes 12240 characters, the first 2048 are dropped before appending; for
       // example, 12241 characters become 10193 plus the new text.
       if(textArea1.getText().length()>12240)
       {
          textArea1.setText(textArea1.getText().substring(2048));
       }
       textArea1.append(text);
    }

    public static void main(String args[])
    {
	Sip X=new Sip();
	// Input focus is requested after show, so typing goes to the command area.
	X.show();
	X.textArea2.requestFocus();
    }

    public void save(String[] theList,int[] thePorts,int listIndex,String[] hotkeys)
    {
         try{
         // Overwrites the file: ten hotkey lines, with an empty line for each unset slot, then a
         // host line and a port line for each of the first listIndex entries, all ending in CRLF,
         // as getTheList reads them.
         FileWriter F=new FileWriter(Sip.filename,false);
         int i=0;
         while(i<10)
         {
           if((hotkeys[i]!=null)&&(hotkeys[i].length()!=0))
              F.write(hotkeys[i]+"\r\n");
           else
              F.write("\r\n");
           i++;
         }
         i=0;
         while(i<listIndex)
         {
           F.write(theList[i]+"\r\n");
           F.write(thePorts[i]+"\r\n");
           i++;
         }
         F.flush();
    	 F.close();
        }catch(IOException e)
        {
         e.printStackTrace();
        }
     }

    private TextArea textArea1;
    private TextArea textArea2;
    Connector C=null;
    LoadNGo L=null;
}
