/*
 * Binds each web row of a cursor to a list item for the drag-and-drop list, with its name, an icon
 * read from private storage and an edit button. The button carries the cursor and the row's
 * position in its tag. EditDialogFragment reads them back to find the web's id and then edits,
 * deletes or opens that web. The fm and myDB fields must be set before a button is clicked, since
 * they are handed on to the dialogs.
 */
package sk.torsara.webstart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.terlici.dragndroplist.DragNDropCursorAdapter;

import java.io.File;

public class MyAdapter extends DragNDropCursorAdapter {

    /**
     * Made from the context in the constructor; newView uses it to inflate every row.
     */
    private LayoutInflater mInflater;
    /**
     * Set by the caller after construction; the edit dialogs receive both.
     */
    public FragmentManager fm;
    public MyDatabaseHelper myDB;
    
	public MyAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int handler) {
		super(context, layout, c, from, to, handler);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        
        TextView label = (TextView) view.findViewById(R.id.label);
        
        label.setText(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.WEB_NAME)));
        
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
   
	    Bitmap b;  
		// Icons live in the app-private "icons" directory, named by web id; web 12 uses
		// icons/12.png. A found file is scaled to 192x192 pixels without filtering, and a missing
		// one falls back to the launcher icon.
		File dir = context.getDir("icons", Context.MODE_PRIVATE);
		
		File file = new File(dir, String.valueOf(cursor.getLong(cursor.getColumnIndex(MyDatabaseHelper.WEB_ID)))+".png");
		
		if (file.exists())
		{
	        b = BitmapFactory.decodeFile(file.getPath());
	        icon.setImageBitmap(Bitmap.createScaledBitmap(b, 192, 192, false));
	        
		}else{
			
			icon.setImageResource(R.drawable.ic_launcher);
			
		}
        
		ImageButton ib = (ImageButton) view.findViewById(R.id.edit);
		
		
	    // The cursor moves as other rows are bound, so the row's position is captured now; a
	    // button bound at position 3 later moves the cursor back to row 3.
	    final Object[] tag = {cursor, cursor.getPosition(), this};
	    
		ib.setTag(tag);
		


		// A listener is made on each bind, but it reads everything from the clicked view's tag, so
		// a reused row still points at its current web.
		View.OnClickListener ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{

		    	EditDialogFragment dialog = new  EditDialogFragment ();
		    	dialog.myDB=myDB;
		    	dialog.fm = fm;
		    	dialog.v = v;
		    	dialog.show(fm, "EditDialogFragment");
		    	
			}
		};
		
		ib.setOnClickListener(ocl);
		
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.web_list_item, parent, false);
    }
    
    /**
     * Fragment used to display dialog edit
     */
    public static class EditDialogFragment extends DialogFragment  {
    	
    	/**
    	 * Set by the adapter before show; v is the clicked edit button, whose tag holds the cursor
    	 * and row position.
    	 */
    	public MyDatabaseHelper myDB;
    	public FragmentManager fm;
    	public View v;
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// Restored by the system, after a rotation for example, it has lost its row, so it closes.
    		if (v == null) {
    			setShowsDialog(false);
    			dismiss();
    		}
    	}
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("")
                   .setItems(R.array.edit_item, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           // The 'which' argument contains the index position
                           // of the selected item
                    	   
                    	Object[] tag = (Object[]) v.getTag();
                    	// Moves the shared cursor back to the clicked row before reading the web
                    	// id; the three actions below all use this row.
                    	Cursor c = (Cursor) tag[0];
                    	int p = (Integer) tag[1];
           	    	    c.moveToPosition(p);
           	    	    long webID = c.getLong(c.getColumnIndex(MyDatabaseHelper.WEB_ID));
           	    	    
                    	   // The first item opens NewWebDialogFragment with the cursor and webID,
                    	   // so it edits that web instead of adding one.
                    	   if(which==0)
                    	   {
                    		   NewWebDialogFragment dialogEdit = new  NewWebDialogFragment ();
                   			
                    		   dialogEdit.myDB=myDB;
                    		   dialogEdit.cursor = c;
                    		   dialogEdit.webID = webID;
                   			
                    		   dialogEdit.show(fm, "NewWebDialogFragment");                	   
                    	   }

                    	   // The second item deletes the web and its tag links, then requeries the
                    	   // list's cursor so the row disappears.
                    	   if(which==1)
                    	   {
                    		   
                    		   myDB.DeleteWeb(webID);
                    		   c.requery();
                    	   }
                    	   
                    	   // The third item hands the mobile URL to whatever app handles
                    	   // ACTION_VIEW for it.
                    	   if(which==2)
                    	   {
                    		   
                    		   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(c.getColumnIndex(MyDatabaseHelper.WEB_URL_MOBILE)))));                    		   
                    	   }
                    	   
                    	   
                    	  
                       }
                });
            return builder.create();
        }
    }

}
