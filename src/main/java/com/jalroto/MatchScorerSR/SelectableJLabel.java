/*
 * Extends JLabel to show selection as a colored 2-pixel border, to record a confirmed state
 * through its opacity, and to cross itself out while unselected. It can also report its center in
 * an ancestor's coordinates. setSelected and setConfirmed return whether the state changed; they
 * and setDeselectXOut repaint only on a change. paintComponent draws the cross after normal label
 * painting.
 */
package com.jalroto.MatchScorerSR;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;

/*********
 * A label that can be marked as selected or confirmed.  This may or may
 * not have an icon or image set into it; if no image is set, the alternate
 * text will be shown, and if that also is not set then it will be blank.
 *********/

public class SelectableJLabel
                             extends
                                 JLabel
{
	protected ImageIcon image;
	private Color       lineColor;
	private boolean     selected;
	/**
	 * Both borders are 2 pixels wide, so toggling selection leaves the label's insets and size
	 * unchanged.
	 */
	private Border      emptyBorder;
	private Border      selectBorder;
	private boolean     xOnNotSelected;
	
	public SelectableJLabel(ImageIcon icon,
	                        String text,
	                        Color selectColor)
	{
		this.image = icon;
		if (this.image != null)
		{
			this.setIcon(this.image);
		}
		else
		{
			this.setText(text);
		}
		if (selectColor == null)
		{
			selectColor = Color.RED;
		}
		this.lineColor = selectColor;
		this.emptyBorder = BorderFactory
		                                   .createEmptyBorder(2,
		                                                         2,
		                                                         2,
		                                                         2);
		this.selectBorder = BorderFactory
		                                   .createLineBorder(selectColor,
		                                                         2);
		this.selected = false;
		this.xOnNotSelected = false;
		this.setBorder(this.emptyBorder);
		// This light gray shows only while the label is opaque, that is, while it is not
		// confirmed.
		this.setBackground(new Color(200,
		                                    200,
		                                    200));
		// Because the label starts non-opaque, a new label reports isConfirmed() true until
		// setConfirmed(false) is called.
		this.setOpaque(false);
	}
	
	public boolean isSelected()
	{
		return this.selected;
	}
	
	public boolean setSelected(boolean select)
	{
		if (select != this.selected)
		{
			this.selected = select;
			if (this.selected)
			{
				this.setBorder(this.selectBorder);
			}
			else
			{
				this.setBorder(this.emptyBorder);
			}
			this.repaint();
			return true;
		}
		return false;
	}
	
	public boolean isConfirmed()
	{
		// confirmed labels are drawn without their background
		return (!this.isOpaque());
	}
	
	public boolean setConfirmed(boolean confirm)
	{
		if (confirm != this.isConfirmed())
		{
			this.setOpaque(!confirm);
			this.repaint();
			return true;
		}
		return false;
	}
	
	public void setDeselectXOut(boolean xOut)
	{
		if (xOut != this.xOnNotSelected)
		{
			this.xOnNotSelected = xOut;
			this.repaint();
		}
	}
	
	public boolean getDeselectXOut()
	{
		return this.xOnNotSelected;
	}
	
	/**
	 * Starts at the label's center relative to its parent and adds the location of each ancestor
	 * up to and including host. For example, a 40x30 label at (10,20) directly inside a host
	 * located at (5,5) gives (30,35) and then (35,40). Returns null if host is null or is not an
	 * ancestor.
	 */
	public Point getAnchor(Container host)
	{
		if (host == null)
		{
			return null;
		}
		Point anchor = this.getLocation();
		
		if (anchor == null)
		{
			return null;
		}
		anchor.x += this.getWidth() / 2;
		anchor.y += this.getHeight() / 2;
		
		Point parentULC;
		Container parent = this.getParent();
		
		while (parent != null)
		{
			parentULC = parent.getLocation();
			anchor.x += parentULC.x;
			anchor.y += parentULC.y;
			if (parent == host)
			{
				return anchor;
			}
			else
			{
				parent = parent.getParent();
			}
		}
		return null;
	}
	
	public void drawAnchor(Graphics g, Point anchor)
	{
		if (g == null || anchor == null)
		{
			return;
		}
		// A 5x5 square spanning anchor.x-2 to anchor.x+2, and the same range vertically, so it is
		// centered on the point.
		g.fillRect(anchor.x - 2,
					  anchor.y - 2,
					  5,
					  5);
	}
	
	// implement == as the measure of equality
	public boolean equals(Object obj)
	{
		// Because equality is identity, list searches such as indexOf match only this exact
		// instance.
		return (this == obj);
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		if (this.xOnNotSelected && (!this.selected))
		{
			Color existing = g.getColor();
			
			g.setColor(this.lineColor);
			
			Rectangle bounds = this.getBounds();
			
			// Three adjacent lines per diagonal make each stroke of the X about three pixels
			// thick; width and height come from getBounds, and the original color is restored
			// afterwards.
			g.drawLine(0,
			              0,
			              bounds.width,
			              bounds.height);
			g.drawLine(1,
			              0,
			              bounds.width,
			              bounds.height - 1);
			g.drawLine(0,
			              1,
			              bounds.width - 1,
			              bounds.height);
			g.drawLine(bounds.width,
			              0,
			              0,
			              bounds.height);
			g.drawLine(bounds.width - 1,
			              0,
			              0,
			              bounds.height - 1);
			g.drawLine(bounds.width,
			              1,
			              1,
			              bounds.height);
			
			g.setColor(existing);
		}
	}
}
