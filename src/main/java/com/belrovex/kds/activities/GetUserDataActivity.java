/*
 * Collects the passenger's name, mobile number, CNIC and email for a seat booking before the
 * receipt screen. A booking query arrives as a JSON "query" extra and is parsed in onCreate.
 * Fields are filled from the stored user when that user is local. Text watchers insert the dashes
 * while the user types, and next() checks each field by length, writes the values into the query,
 * saves them as the local user, and forwards them with the trip extras to ReceiptInfoActivity.
 */
package com.belrovex.kds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrovex.kds.R;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatsInformationQuery;
import com.belrovex.kds.utils.CustomTextWatcher;
import com.belrovex.kds.utils.Helper;
import com.google.gson.Gson;

import java.util.Objects;

public class GetUserDataActivity extends AppCompatActivity implements
        View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_data);
        initView();
        setTitle("User Information");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The "query" extra must hold SelectedSeatsInformationQuery JSON, because next() writes
        // into the parsed object.
        String query = getIntent().getStringExtra("query");
        this.query = (new Gson()).fromJson(query,
                SelectedSeatsInformationQuery.class);
    }

    private EditText mName;

    private EditText mCellNo;

    private EditText mCnic;

    private EditText mEmail;

    private Button mRegister;

    private void initView()
    {
        mName = findViewById(R.id.name);
        mCellNo = findViewById(R.id.cellNo);
        mCnic = findViewById(R.id.cnic);
        mEmail = findViewById(R.id.email);
        mRegister = findViewById(R.id.change);
        mRegister.setOnClickListener(this);

        // Inserts the dash after the mobile network prefix while typing
        mCellNo.addTextChangedListener(new CustomTextWatcher()
        {
            // Holds the length before each edit, so afterTextChanged can tell typing, which grows
            // the text, from deleting, which shrinks it.
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
                prevL = mCellNo.getText().toString().length();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

                int curL = s.length();
                // Typing the fourth character appends a dash, so "1234" becomes "1234-". Deleting
                // down to length 4 also drops the fourth character, so one backspace on "1234-"
                // leaves "123". append and delete fire the watcher again, but those nested calls
                // do not land on a trigger length.
                if (((prevL < curL) && (curL == 4)))
                {
                    s.append("-");
                }
                else if (((prevL > curL) && (curL == 4)))
                {
                    s.delete(curL - 1, curL);
                }
            }
        });
        // Inserts the dashes of the CNIC format while typing
        mCnic.addTextChangedListener(new CustomTextWatcher()
        {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
                prevL = mCnic.getText().toString().length();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int curL = s.length();
                // Dashes are added at lengths 5 and 13, which builds "12345-6789012-3". Deleting
                // down to either length removes one more character, in the same way as the mobile
                // watcher.
                if (((prevL < curL) && ((curL == 5) || (curL == 13))))
                {
                    s.append("-");
                }
                else if (((prevL > curL) && ((curL == 5) || (curL == 13))))
                {
                    s.delete(curL - 1, curL);
                }
            }
        });

        User user = Data.getUser();
        // Only a user of the local type fills the fields; any other stored type leaves them empty
        // for typing.
        if (user.type.equals(User.TYPE_LOCAL))
        {
            mName.setText(user.Name);
            mCnic.setText(user.Cnic);
            mCellNo.setText(user.CellNo);
            mEmail.setText(user.email);
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return (true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.change:
            next();
            break;
        }
    }

    private SelectedSeatsInformationQuery query;

    public void next()
    {
        Helper.hideSoftKeyboard(this);
        // Names of 4 characters or fewer after trimming are rejected, so 5 is the minimum.
        if (mName.getText().toString().trim().length() <= 4)
        {
            mName.setError(
                    "Please enter you full name. (Minimum 5 characters.)");
            return;
        }
        mName.setError(null);
        // Length 12 matches the watcher's format of 4 digits, a dash and 7 digits, as in
        // "1234-5678901". Only the length is checked, not the characters.
        if (mCellNo.getText().toString().trim().length() != 12)
        {
            mCellNo.setError("Please enter your mobile number.");
            return;
        }
        mCellNo.setError(null);

        // Length 15 matches 5 digits, a dash, 7 digits, a dash and 1 digit, as in
        // "12345-6789012-3".
        if (mCnic.getText().toString().trim().length() != 15)
        {
            mCnic.setError("Please enter your CNIC number.");
            return;
        }
        mCnic.setError(null);

        if (mEmail.getText().toString().trim().length() == 0)
        {
            mEmail.setError("Please enter your email address.");
            return;
        }
        mEmail.setError(null);

        // The checks above use trimmed text, but these assignments keep the raw text, spaces
        // included.
        query.Name = mName.getText().toString();
        query.ContactNo = mCellNo.getText().toString();
        query.Cnic = mCnic.getText().toString();
        query.Email = mEmail.getText().toString();

        // A new local user replaces the stored one, so on the next visit the fields come back
        // filled with these values.
        User user = new User();
        user.type = User.TYPE_LOCAL;
        user.Name = query.Name;
        user.CellNo = query.ContactNo;
        user.Cnic = query.Cnic;
        user.email = query.Email;
        Data.saveUser(user);

        // The trip extras are passed on unchanged. fare and totalSeats become 0 if they were
        // missing, and the query carries the updated passenger fields.
        Intent intent = new Intent(this, ReceiptInfoActivity.class);
        intent.putExtra("fromTo", getIntent().getStringExtra("fromTo"));
        intent.putExtra("dateTime", getIntent().getStringExtra("dateTime"));
        intent.putExtra("fare", getIntent().getIntExtra("fare", 0));
        intent.putExtra("query", (new Gson()).toJson(query));
        intent.putExtra("totalSeats", getIntent().getIntExtra("totalSeats", 0));
        intent.putExtra("seats", getIntent().getStringExtra("seats"));
        startActivity(intent);
    }
}
