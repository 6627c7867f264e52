/*
 * Prefills a text field with the default path's file name minus its extension. On OK it hands the
 * caller a unique mp3 path in the default path's folder. Cancel only dismisses the dialog, while
 * an empty or invalid name sets an error on the field and keeps the dialog open.
 */
package videomedia.mp3merger;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.io.File;

import videomedia.mp3merger.utils.FileUtils;
import videomedia.mp3merger.utils.MediaUtils;

/**
 * Asks for the output file's name, starting from the default path's name.
 */
public class OutputNameDialog extends Dialog implements View.OnClickListener
{
	public interface OutputNameCallback
	{
		void onNameChosen(String path);
	}

	private final String defaultPath;
	private final OutputNameCallback callback;
	private EditText nameText;

	public OutputNameDialog(Context context, String defaultPath, OutputNameCallback callback)
	{
		super(context);
		this.defaultPath = defaultPath;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_output_name);

		String name = FormatUtils.fileName(defaultPath);
		nameText = (EditText) findViewById(R.id.et_output_name);
		nameText.setText(name.substring(0, name.length() - MediaUtils.getFileExtension(name).length()));

		findViewById(R.id.btn_name_ok).setOnClickListener(this);
		findViewById(R.id.btn_name_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btn_name_cancel)
		{
			dismiss();
			return;
		}
		// Surrounding spaces are dropped before the checks, so a name of only spaces counts as
		// empty.
		String name = nameText.getText().toString().trim();
		if (name.length() == 0)
			nameText.setError(getContext().getString(R.string.name_empty));
		else if (!MediaUtils.isValidFileName(name))
			nameText.setError(getContext().getString(R.string.name_invalid));
		else
		{
			// The dialog closes before the callback runs. The path passed on always ends in mp3,
			// whatever the default path's extension was.
			dismiss();
			callback.onNameChosen(FileUtils.getUniqueFilePath(new File(defaultPath).getParent(), name, "mp3"));
		}
	}
}
