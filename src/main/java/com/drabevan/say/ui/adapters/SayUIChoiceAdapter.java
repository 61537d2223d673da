package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIChoiceInputViewController;
import com.drabevan.say.ui.interfaces.SayUIChoiceInputInterface;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A CoreSurveyNG View Adapter used for representing all possible survey Choice Input selections.
 */
public class SayUIChoiceAdapter extends BaseAdapter {

	/**
	 * Represents the state of this View Adapter.
	 */
	private List<JSONObject> itemList = Collections.emptyList();

	private final Context context;

	private final SayUIChoiceInputInterface choiceInputModel;

	private final SayUIChoiceInputViewController viewController;

	/**
	 * The fixed cell height for grid or icon-only views, or -1 if not yet set.
	 */
	private int maxCellHeight = -1;

	/**
	 * CoreSurveyNG View types used for identifying the various choice items in the ListView.
	 */
	private static final int VIEW_TYPE_INLINE_TITLE = 0x00;
	private static final int VIEW_TYPE_CHOICE_INPUT = 0x01;
	private static final int VIEW_TYPE_RANKING_INPUT = 0x02;
	private static final int VIEW_TYPE_EMPTY_GRID = 0x03;
	/**
	 * Must equal the number of distinct view types above. ListView sizes its recycle pools from
	 * getViewTypeCount, and every value from getItemViewType must stay below it.
	 */
	private static final int VIEW_TYPE_COUNT = 0x04;

	/**
	 * Special View items within this List for our special Inline Title and ListView filler.
	 */
	public View imageView;
	/**
	 * Set each time getInlineTitleView builds a title, so it holds the newest one.
	 * getEmptyGridView reads its height.
	 */
	public LinearLayout inlineTitleView;

	/**
	 * The list of selected Views.
	 */
	public List<View> selectedChoices = Collections.emptyList();

	/**
	 * Constructs a new SayUIChoiceAdapter given the application context.
	 *
	 * @param context a reference to our application context.
	 * @param itemList the JSON Item List used by this adapter.
	 * @param choiceInputModel this model backing the SayUI Choice Input View.
	 * @param viewController the view controller for this ListView.
	 */
	public SayUIChoiceAdapter(Context context, List<JSONObject> itemList, SayUIChoiceInputInterface choiceInputModel, SayUIChoiceInputViewController viewController) {
		this.context = context;

		this.itemList = itemList;
		this.choiceInputModel = choiceInputModel;
		this.viewController = viewController;

		// Icon-only rows take the configured icon height converted from dp. Because this leaves
		// maxCellHeight set, getView never replaces it with the grid height.
		if (choiceInputModel.displayChoiceIconsOnly()) {
			this.maxCellHeight = SayUIChoiceAdapter.this.viewController.getDpInPx(context, choiceInputModel.getIconDisplayHeight());
		}

		notifyDataSetChanged();
	}

	/**
	 * Updates the current `itemList` for this Choice Adapter
	 *
	 * @param itemList the list of items to set for this adapter
	 */
	public void updateItemList(List<JSONObject> itemList) {
		// The list is stored as given, not copied, so later changes to it by the caller appear on
		// the next refresh.
		this.itemList = itemList;

		notifyDataSetChanged();
	}

	/**
	 * Returns the view type of the item at `position` for the purposes of view recycling.
	 * When invoked this will figure out the best possible view type based on the type of the Question Item being
	 * rendered.
	 *
	 * @param position The position of the item within the adapter.
	 * @return View type specified as an integer value.
	 */
	@Override
	public int getItemViewType(int position) {
		// Any type other than "input", "inline" or "empty_grid" is treated as a choice row. That
		// includes the empty type of the placeholder that getItem returns for an empty list.
		JSONObject item = getItem(position);
		String itemType = item.optString("type");

		if (itemType.equals("input")) {
			if (choiceInputModel.isRankingQuestion()) {
				return VIEW_TYPE_RANKING_INPUT;
			}

			return VIEW_TYPE_CHOICE_INPUT;
		} else if (itemType.equals("inline")) {
			return VIEW_TYPE_INLINE_TITLE;
		} else if (itemType.equals("empty_grid")) {
			return VIEW_TYPE_EMPTY_GRID;
		}

		return VIEW_TYPE_CHOICE_INPUT;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public JSONObject getItem(int i) {
		// Never throws for any position. An empty list yields a new empty object, and out-of-range
		// positions clamp to the ends. For example, with three items, position 5 gives item 2 and
		// -1 gives item 0.
		if (itemList.size() == 0) {
			return new JSONObject();
		}

		if (i >= itemList.size()) {
			// Return the last item in the list
			return itemList.get(itemList.size() - 1);
		} else if (i < 0) {
			// Return the first item in the list
			return itemList.get(0);
		}

		return itemList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they shift whenever the list is replaced or an entry is removed.
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Returns whether the item at the given position is enabled. All items are always enabled.
	 *
	 * @param position The position of the item within the adapter.
	 * @return always true.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Gets the generic View for the given position of item in the item list. This returns a View object
	 * regardless of item type (ranking vs. regular choice types).
	 *
	 * @param position the position of the choice item to render
	 * @param convertView the existing view to use if View is being recycled from the ListView
	 * @param parent a reference to the parent ViewGroup this ListView will be enclosed within
	 * @return the corresponding choice item View for the given position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell height is measured once, on the first bind, and then kept. Icon-only mode
		// already set it in the constructor, so this is skipped there. Example: a 1080 px wide
		// screen gives 1080 / 2 = 540, then 540 / 4 = 135, times 3 = 405 px. Dividing before
		// multiplying drops the remainder, so a 1082 px screen also gives 405.
		if (maxCellHeight == -1 && choiceInputModel.isGridView()) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(dm);

			// This will display two cells per row for the grid
			maxCellHeight = dm.widthPixels / 2;

			// Conform to the rectangular aspect ratio of 3:4
			maxCellHeight = (maxCellHeight / (4)) * 3;
		}

		return getChoiceView(position, convertView, parent, false);
	}

	/**
	 * Represents a unique View Item for each of the desired items in the list.
	 */
	private static class ViewHolder {
		/**
		 * A reference to the itemText from the inflated View (R.id.choiceItemLabel).
		 */
		public final TextView itemText;

		/**
		 * A reference to the itemImage from the inflated View (R.id.choiceItemImage).
		 */
		public final ImageView itemImage;

		/**
		 * A reference to the itemId this View Holder represents.
		 */
		public final String itemId;

		/**
		 * A reference to the OnClickListener responsible for executing the delegated click.
		 */
		public ChoiceItemClickListener clickListener;

		/**
		 * Constructs a new View Holder for the corresponding choice item.
		 *
		 * @param itemText a reference to the itemText view.
		 * @param itemImage a reference to the itemImage view.
		 * @param itemId a reference to the itemId to use for executing click delegation.
		 * @param clickListener a reference to the OnClickListener responsible for executing the delegated click.
		 */
		public ViewHolder(TextView itemText, ImageView itemImage, String itemId, ChoiceItemClickListener clickListener) {
			this.itemImage = itemImage;
			this.itemText = itemText;
			this.itemId = itemId;
			this.clickListener = clickListener;
		}
	}

	/**
	 * A reused row is recognised as having an order number view only by its holder being of this
	 * type.
	 */
	private static class RankingViewHolder extends ViewHolder {
		/**
		 * A reference to the TextView representing the Ranking Order Number.
		 */
		public TextView rankingNumber;

		/**
		 * Constructs a new View Holder for the corresponding ranking choice item. This is mainly used to track the
		 * state of the Ranking Order Number view.
		 *
		 * @param itemText a reference to the itemText view.
		 * @param itemImage a reference to the itemImage view.
		 * @param rankingNumber a reference to the numeric ranking order number.
		 * @param itemId a reference to the itemId to use for executing click delegation.
		 * @param clickListener a reference to the OnClickListener responsible for executing the delegated click.
		 */
		public RankingViewHolder(TextView itemText, ImageView itemImage, TextView rankingNumber, String itemId, ChoiceItemClickListener clickListener) {
			super(itemText, itemImage, itemId, clickListener);
			this.rankingNumber = rankingNumber;
		}
	}

	/**
	 * Internal class used for delegating the onClick action for ListView items.
	 */
	private class ChoiceItemClickListener implements View.OnClickListener {
		/**
		 * The Choice Item ID that this onClick listener is responsible for.
		 */
		public String itemId;

		/**
		 * Invoked when a Choice Item View has been clicked.
		 *
		 * @param view the relevant clicked View.
		 */
		@Override
		public void onClick(View view) {
			// A rejected selection leaves the list, validation and auto-advance untouched.
			if (!choiceInputModel.selectChoice(itemId)) {
				return;
			}

			// With hide-on-lookup active, the list is reloaded from the model before the refresh,
			// so the chosen item can drop out of the visible results.
			if (choiceInputModel.hasSearchBar() && choiceInputModel.isHideOnLookupEnabled()) {
				updateItemList(choiceInputModel.getItemList(true));
			}

			notifyDataSetChanged();

			// Revalidate this answer
			viewController.validateAnswer();

			// If we have auto-advance enabled, check to see if we need to do anything
			if (choiceInputModel.validateAnswer() && choiceInputModel.isAutoAdvance() && choiceInputModel.getCheckedCount() != 0) {
				// Auto-advance fires only when the model reports a valid answer with at least one
				// checked item. The view controller's validation runs first either way.
				choiceInputModel.invokeNextButton(viewController.getAnswer(), null);
			}
		}
	}

	/**
	 * Returns the View object for the choice item at the given position.
	 * This View item will display a choice item label as well as a selector image if exists.
	 * If a `displayChoiceIconsOnly` flag is set to true, this will only display a resizable image view.
	 *
	 * @param position the position of the choice item to render
	 * @param convertView the existing view to use if View is being recycled
	 * @param parent a reference to the parent ViewGroup
	 * @param forceRankingDisplay whether to render the item as a ranking item with its order number shown
	 * @return the corresponding choice item View for the given position.
	 */
	private View getChoiceView(int position, View convertView, ViewGroup parent, boolean forceRankingDisplay) {
		View rowView;
		int viewType = getItemViewType(position);
		TextView itemText = null, rankingNumber = null;
		ImageView itemImage = null;
		String itemId = null;
		JSONObject item = getItem(position);
		ChoiceItemClickListener clickListener = null;

		int strokePx = viewController.getDpInPx(context, 1);
		int radiusPx = viewController.getDpInPx(context, 10);
		if (forceRankingDisplay) {
			viewType = VIEW_TYPE_RANKING_INPUT;
		}

		// Only choice and ranking rows are reused; inline titles and grid fillers are rebuilt on
		// every bind. The tag cast relies on every reusable row having been tagged with a
		// ViewHolder below.
		if (convertView != null && (viewType != VIEW_TYPE_INLINE_TITLE && viewType != VIEW_TYPE_EMPTY_GRID)) {
			// It appears we can possibly recycle this view!
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Preserve the children from the current ViewHolder
			itemText = holder.itemText;
			viewController.setCustomFontForView(context, itemText);

			itemImage = holder.itemImage;
			itemId = holder.itemId;
			clickListener = holder.clickListener;

			// When a plain choice row is reused with forceRankingDisplay, rankingNumber stays null
			// and no order number is drawn.
			if (holder instanceof RankingViewHolder) {
				rankingNumber = ((RankingViewHolder) holder).rankingNumber;
				viewController.setCustomFontForView(context, rankingNumber);
			}

			// The holder's itemId belongs to the previously shown item. It and the listener's
			// itemId are refreshed from the current item further down.
			rowView = convertView;
		} else {
			switch (viewType) {
				case VIEW_TYPE_INLINE_TITLE:
					if (viewController.isUsingSearchBar) {
						// This is being handled by the ListView itself, return an empty View
						return new View(context);
					}

					rowView = getInlineTitleView(item);
					rowView.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
					break;

				case VIEW_TYPE_EMPTY_GRID:
					if (viewController.isUsingSearchBar) {
						// This is being handled by the ListView itself, return an empty View
						return new View(context);
					}

					// Requires an inline title to have been built first. The filler's height is 0
					// until that title has been laid out.
					rowView = getEmptyGridView(item);
					break;

				case VIEW_TYPE_CHOICE_INPUT:
				 	if (choiceInputModel.isGridView()) {
						rowView = LayoutInflater.from(context).inflate(R.layout.say_ui_choice_grid_item, parent, false);
					} else {
						rowView = LayoutInflater.from(context).inflate(R.layout.say_ui_choice_item, parent, false);
					}

					if (maxCellHeight != -1) {
						rowView.getLayoutParams().height = maxCellHeight;
					}

					// Recycle/update the internal references to child views
					itemText = (TextView) rowView.findViewById(R.id.choiceItemLabel);
					itemText.setTextColor(choiceInputModel.getColorForIdentifier("C9"));
					viewController.setCustomFontForView(context, itemText);

					itemImage = (ImageView) rowView.findViewById(R.id.choiceItemImage);
					itemImage.setVisibility(View.GONE);

					if (item.optString("itemLabel") != null) {
						itemText.setText(choiceInputModel.getHtmlText(item.optString("itemLabel")));
					}

					// One listener is created per inflated row and kept in its holder. Reuse only
					// changes its itemId rather than attaching a new listener.
					clickListener = new ChoiceItemClickListener();
					if (item.optString("id") != null) {
						itemId = item.optString("id");

						rowView.setOnClickListener(clickListener);
					}

					rowView.setTag(new ViewHolder(itemText, itemImage, itemId, clickListener));

					if (choiceInputModel.isGridView()) {
						viewController.setGradientColorsWithStroke(rowView, strokePx, radiusPx, choiceInputModel.getColorForIdentifier("C7"), choiceInputModel.getColorForIdentifier("C5"));
					} else {
						rowView.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
					}

					break;

				case VIEW_TYPE_RANKING_INPUT:
					if (choiceInputModel.displayChoiceIconsOnly()) {
						rowView = LayoutInflater.from(context).inflate(R.layout.say_ui_ranking_icon_only_choice_item, parent, false);
					} else if (choiceInputModel.isGridView()) {
						rowView = LayoutInflater.from(context).inflate(R.layout.say_ui_ranking_choice_grid_item, parent, false);
					} else {
						rowView = LayoutInflater.from(context).inflate(R.layout.say_ui_ranking_choice_item, parent, false);
					}

					if (maxCellHeight != -1) {
						rowView.getLayoutParams().height = maxCellHeight;
					}

					// Recycle/update the internal references to child views
					itemText = (TextView) rowView.findViewById(R.id.choiceItemLabel);
					itemText.setTextColor(choiceInputModel.getColorForIdentifier("C9"));
					viewController.setCustomFontForView(context, itemText);

					itemImage = (ImageView) rowView.findViewById(R.id.choiceItemImage);
					itemImage.setVisibility(View.GONE);

					if (item.optString("itemLabel") != null) {
						itemText.setText(choiceInputModel.getHtmlText(item.optString("itemLabel")));
					}

					rankingNumber = (TextView) rowView.findViewById(R.id.ranking_number);
					rankingNumber.setTextColor(choiceInputModel.getColorForIdentifier("C5"));

					if (choiceInputModel.isGridView()) {
						viewController.setGradientColorsWithStroke(rankingNumber, strokePx, radiusPx, choiceInputModel.getColorForIdentifier("C7"), viewController.adjustAlpha(choiceInputModel.getColorForIdentifier("C7"), 0.8f));
					} else {
						rankingNumber.setBackgroundColor(choiceInputModel.getColorForIdentifier("C7"));
					}

					viewController.setCustomFontForView(context, rankingNumber);

					clickListener = new ChoiceItemClickListener();
					if (item.optString("id") != null) {
						itemId = item.optString("id");

						rowView.setOnClickListener(clickListener);
					}

					rowView.setTag(new RankingViewHolder(itemText, itemImage, rankingNumber, itemId, clickListener));

					if (choiceInputModel.isGridView()) {
						viewController.setGradientColorsWithStroke(rowView, strokePx, radiusPx, choiceInputModel.getColorForIdentifier("C7"), choiceInputModel.getColorForIdentifier("C5"));
					} else {
						rowView.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
					}

					break;

				default:
					// Unknown view type, fall back to the given convertView
					rowView = convertView;
					break;
			}
		}

		// Everything below runs for both fresh and reused rows. Each visual property that a
		// previous item may have changed is set again here.
		if (viewType == VIEW_TYPE_CHOICE_INPUT || viewType == VIEW_TYPE_RANKING_INPUT) {
			// Handle some cell defaults
			if (maxCellHeight != -1) {
				rowView.getLayoutParams().height = maxCellHeight;
			}

			// There are some extra steps needed for additional elements when a Choice Input is being rendered
			if (item.optString("itemLabel") != null) {
				itemText.setText(choiceInputModel.getHtmlText(item.optString("itemLabel")));
			}

			// In grid mode an empty label is hidden, so the cell's space goes to the icon.
			if (choiceInputModel.isGridView()) {
				if (itemText.getText().length() == 0) {
					itemText.setVisibility(View.GONE);
				} else {
					itemText.setVisibility(View.VISIBLE);
				}
			}

			// Only a BitmapDrawable stored under "itemImage" is shown. Any other value counts as
			// no image.
			Object optItem = item.opt("itemImage");
			if (optItem != null && optItem instanceof BitmapDrawable) {
				itemImage.setImageDrawable((Drawable) optItem);
				itemImage.setVisibility(View.VISIBLE);
			} else {
				// Check and see if we even have choice icons for this question. If we do set a placeholder icon
				if (choiceInputModel.hasChoiceIcons()) {
					// An empty but visible image keeps labels aligned with rows that do have
					// icons.
					itemImage.setVisibility(View.VISIBLE);
					itemImage.setImageDrawable(null);
				} else {
					itemImage.setVisibility(View.GONE);

					// Since we are not dealing with a question with icons, align the text to the left side
					itemText.setPadding(viewController.getDpInPx(context, 20), itemText.getPaddingTop(), itemText.getPaddingRight(), itemText.getPaddingBottom());
				}

				// No image to lay out in icon-only mode below
				itemImage = null;
			}

			if (item.optString("id") != null) {
				// Track the checked state (selected, etc. colors) of this cell
				itemId = item.optString("id");

				if (clickListener != null) {
					clickListener.itemId = itemId;
				}

				// Ranking rows show selection only through the order number. The checked-state
				// colors below apply to plain choice rows.
				if (rankingNumber != null) {
					int rankValue = choiceInputModel.getOrderNumber(itemId);
					// An order number of 0 or less hides the badge unless display is forced. When
					// forced, the raw value is shown, even 0.
					if (rankValue > 0 || forceRankingDisplay) {
						rankingNumber.setText(Integer.toString(rankValue));
						rankingNumber.setVisibility(View.VISIBLE);
					} else {
						rankingNumber.setVisibility(View.GONE);
					}
				} else {
					// Checked rows invert the palette: C7 fill with C5 text, against C5 fill with
					// C9 text when unchecked.
					if (choiceInputModel.getCheckedState(itemId)) {
						if (choiceInputModel.isGridView()) {
							viewController.setGradientColorsWithStroke(rowView, strokePx, radiusPx, choiceInputModel.getColorForIdentifier("C7"), choiceInputModel.getColorForIdentifier("C7"));
						} else {
							rowView.setBackgroundColor(choiceInputModel.getColorForIdentifier("C7"));
						}

						itemText.setTextColor(choiceInputModel.getColorForIdentifier("C5"));
					} else {
						if (choiceInputModel.isGridView()) {
							viewController.setGradientColorsWithStroke(rowView, strokePx, radiusPx, choiceInputModel.getColorForIdentifier("C7"), choiceInputModel.getColorForIdentifier("C5"));
						} else {
							rowView.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
						}

						itemText.setTextColor(choiceInputModel.getColorForIdentifier("C9"));
					}
				}
			} else {
				if (choiceInputModel.isGridView()) {
					viewController.setGradientColorsWithStroke(rowView, strokePx, radiusPx, choiceInputModel.getColorForIdentifier("C7"), choiceInputModel.getColorForIdentifier("C5"));
				} else {
					rowView.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
				}

				itemText.setTextColor(choiceInputModel.getColorForIdentifier("C9"));
			}
		}

		// itemImage is null here whenever the item had no bitmap, so in that case only the label
		// is hidden.
		if (choiceInputModel.displayChoiceIconsOnly()) {
			// Manually remove some spacing in this View to display only the icons
			if (itemText != null) {
				itemText.setVisibility(View.GONE);
			}

			if (itemImage != null) {
				// Stretch the icon's parent container as well
				ViewParent iconContainer = itemImage.getParent();
				if (iconContainer != null) {
					ViewGroup.LayoutParams iconContainerParams =  ((View) iconContainer).getLayoutParams();
					iconContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					iconContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

		            // These margins are raw pixels, not dp. The cast requires the container's
		            // layout params to be MarginLayoutParams. Ranking rows keep their layout's own
		            // margins.
		            if (viewType != VIEW_TYPE_RANKING_INPUT) {
						((ViewGroup.MarginLayoutParams) iconContainerParams).setMargins(10, 10, 10, 10);
					}

					((View) iconContainer).setLayoutParams(iconContainerParams);
					((View) iconContainer).setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
				}

				ViewGroup.LayoutParams itemImageParams = itemImage.getLayoutParams();
				itemImageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				itemImageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

				itemImage.setLayoutParams(itemImageParams);
				itemImage.setPadding(0, 0, 0, 0);
			}
		}

		return rowView;
	}

	/**
	 * This is used for "inline title" view items in SayUI Choice Views.
	 *
	 * @param item a JSONObject defining the Question Item being rendered
	 * @return a reference to the question View object
	 */
	private View getInlineTitleView(JSONObject item) {
		int viewPadding = viewController.getDpInPx(context, 20);

		// Layout using LinearLayout for right now
		LinearLayout questionLayout = new LinearLayout(context);
		questionLayout.setOrientation(LinearLayout.VERTICAL);
		questionLayout.setPadding(0, 0, 0, viewPadding);
		inlineTitleView = questionLayout;

		TextView questionText = viewController.getQuestionTextView(context, choiceInputModel.getHtmlQuestionText(), choiceInputModel.getColorForIdentifier("C2"));
		questionText.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
		inlineTitleView.addView(questionText);
		viewController.setCustomFontForView(context, questionText);

		String subtitleString = choiceInputModel.getSubtitle().toString();
		// A non-empty validation error replaces the subtitle text.
		if (!choiceInputModel.getValidationErrorString().equals("")) {
			// Validation errors are more importantly than the subtitle... display that instead :)
			subtitleString = choiceInputModel.getValidationErrorString();
		}

		TextView subtitleText = viewController.getSubtitleTextView(context, subtitleString, choiceInputModel.getColorForIdentifier("C9"));
		subtitleText.setPadding(viewPadding, 0, viewPadding, 0);
		inlineTitleView.addView(subtitleText);
		viewController.setCustomFontForView(context, subtitleText);

		// Check and see if this inline view has a question image. If so, set the View
		if (item.optBoolean("hasQuestionImage", false)) {
			// The image View comes from the view controller and is kept in the public imageView
			// field. The subtitle gains bottom padding to separate it from the image.
			imageView = viewController.getImageView(context);

			subtitleText.setPadding(viewPadding, 0, viewPadding, viewPadding);
			inlineTitleView.addView(imageView);
		}

		// Check and see if we should display a hide on lookup information TextView
		if (item.optBoolean("showHideOnLookupInfo", false)) {
			TextView infoText = viewController.getHideOnLookupTextView(context, choiceInputModel.getHideOnLookupInfoText(), choiceInputModel.getColorForIdentifier("C9"));

			infoText.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
			inlineTitleView.addView(infoText);
			viewController.setCustomFontForView(context, infoText);
		}

		if (choiceInputModel.isGridView()) {
			// Be sure to also make this View the proper dimensions for GridLayouts
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(dm);

			// Full screen width lets the title span a whole grid row rather than one cell.
			// AbsListView.LayoutParams is the type a ListView or GridView child expects.
			inlineTitleView.setLayoutParams(new AbsListView.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		return inlineTitleView;
	}

	/**
	 * Acts as a hidden filler View for GridViews, taking the height of the inline title.
	 *
	 * @param item a JSONObject defining the empty grid View item being rendered
	 *
	 * @return an empty View object instance
	 */
	private View getEmptyGridView(JSONObject item) {
		View view = new View(context);
		view.setVisibility(View.GONE);
		view.setLayoutParams(new AbsListView.LayoutParams(0, this.inlineTitleView.getHeight()));

		return view;
	}

	/**
	 * Removes any Inline Title views for this adapter.
	 */
	public void removeInlineTitleView() {
		// In grid mode, index 1 is removed before index 0, so removing the title does not shift
		// the filler into its place. The list must be mutable and hold those entries. This method
		// does not call notifyDataSetChanged.
		if (choiceInputModel.isGridView()) {
			// Remove the additional empty View associated with this adapter
			itemList.remove(1);
		}

		// Remove the Inline Title view from this adapter.
		itemList.remove(0);
	}
}
