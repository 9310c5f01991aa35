/*
 * Shows a modal dialog that asks for a smart card PIN. run() makes the dialog modal and blocks in
 * setVisible until Ok or Cancel records the choice in mResult and hides the dialog. After run()
 * returns, getSmartCardPINCode reads the typed text from the field.
 */
package com.lorvaren.msamb.dsc.util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordWindow  extends JDialog {
  
  private JPasswordField mPINCodeTextField = new JPasswordField();
  private JLabel mEnterPINCodeLabel = new JLabel();
  private JButton mSignButton = new JButton();
  private JButton mCancelButton = new JButton();
  /**
   * Starts false, so a first showing closed without pressing either button returns false.
   */
  private boolean mResult = false;
  
  public PasswordWindow() {
    super();
    // A null layout means each component is placed only by its setBounds call.
    getContentPane().setLayout(null);
    setSize(new Dimension(250, 165));
    setBackground(SystemColor.control);
    setTitle("Enter smart card PIN code");
    setResizable(false);
    
    mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
    mEnterPINCodeLabel.setBounds(new Rectangle(10, 55, 220, 15));
    mEnterPINCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    mPINCodeTextField.setBounds(new Rectangle(10, 75, 220, 20));
    mPINCodeTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));

    mSignButton.setText("Ok");
    mSignButton.setBounds(new Rectangle(80, 105, 75, 25));
    mSignButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        signButton_actionPerformed();
      }
    });
    mCancelButton.setText("Cancel");
    mCancelButton.setBounds(new Rectangle(160, 105, 75, 25));
    mCancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        cancelButton_actionPerformed();
      }
    });
    
    this.getContentPane().add(mEnterPINCodeLabel, null);
    this.getContentPane().add(mPINCodeTextField, null);
    this.getContentPane().add(mSignButton, null);
    this.getContentPane().add(mCancelButton, null);
    
    // Pressing Enter in the PIN field acts as Ok.
    this.getRootPane().setDefaultButton(mSignButton);
    
    this.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent windowEvent) {
        // Puts the cursor in the PIN field as soon as the window opens.
        mPINCodeTextField.requestFocus(true);
      }
    });
    
  }
  
  private void signButton_actionPerformed() {
    this.mResult = true;
    // Hiding the dialog lets the blocked setVisible call in run() return.
    this.setVisible(false);
  }
  
  private void cancelButton_actionPerformed() {
    this.mResult = false;
    this.setVisible(false);
  }
  
  public String getSmartCardPINCode() {
    return this.mPINCodeTextField.getText();
  }
  
  public boolean run() {
    // Modality is what makes setVisible block. Without it, run() would return mResult before the
    // user answers.
    this.setModal(true);
    this.setVisible(true);
    return this.mResult;
  }
}
